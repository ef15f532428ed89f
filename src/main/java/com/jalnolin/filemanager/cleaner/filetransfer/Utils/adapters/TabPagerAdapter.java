/*
 * Pager adapter for four promo pages. getCount fixes the page count at 4, getItem maps each index
 * to a new promo fragment, and getPageTitle labels each page by its index.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.AppPromoFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.FirstPromoFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.PromoFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.SecondPromoFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Companion has no members. This single instance is built through the constructor that takes a
     * DefaultConstructorMarker, which is passed as null.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem; raising it without adding a case makes the
        // extra pages show FirstPromoFragment.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles are zero-based, so the first page reads "Page 0".
        return "Page " + i;
    }

    /**
     * A new fragment is made on each call. Order: FirstPromoFragment, PromoFragment,
     * AppPromoFragment, SecondPromoFragment. Indexes outside 0 to 3 fall back to FirstPromoFragment.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new FirstPromoFragment();
            case 1:
                return new PromoFragment();
            case 2:
                return new AppPromoFragment();
            default:
                return i != 3 ? new FirstPromoFragment() : new SecondPromoFragment();
        }
    }

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        // A null manager raises NullPointerException.
        if (fragmentManager == null) {
            throw new NullPointerException();
        }
    }
}

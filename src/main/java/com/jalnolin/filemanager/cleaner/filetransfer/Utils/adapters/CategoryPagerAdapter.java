/*
 * Serves a list of TabEntry objects as pager pages: getCount is the list size, and each position
 * takes its title and Fragment from the entry at that index.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TabEntry;

import java.util.ArrayList;

public final class CategoryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<TabEntry> categories;

    public CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<TabEntry> arrayList) {
        super(fragmentManager);
        java.util.Objects.requireNonNull(fragmentManager);
        this.categories = arrayList;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        TabEntry entry = this.categories.get(i);
        java.util.Objects.requireNonNull(entry);
        return entry.getTitle();
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls getItem only when no fragment for the position is attached
        // yet, so the entry's own Fragment instance is handed over; a null entry or fragment
        // throws NullPointerException.
        TabEntry entry = this.categories.get(i);
        java.util.Objects.requireNonNull(entry);
        Fragment fragment = entry.getFragment();
        java.util.Objects.requireNonNull(fragment);
        return fragment;
    }
}

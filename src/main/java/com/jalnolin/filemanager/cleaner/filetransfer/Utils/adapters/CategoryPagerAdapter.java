package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TabEntry;

import h.j.b.c_2;

import java.util.ArrayList;

/**
 * One page per TabEntry, with page order following the list order.
 */
public final class CategoryPagerAdapter extends s {
    private ArrayList<TabEntry> categories;

    public CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<TabEntry> arrayList) {
        super(fragmentManager);
        c_2.c(fragmentManager);
        this.categories = arrayList;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        TabEntry entry = this.categories.get(i);
        c_2.c(entry);
        return entry.getTitle();
    }

    /**
     * Returns the fragment stored in the entry, so repeated calls give the same instance instead
     * of creating a new one.
     */
    @Override
    public Fragment getItem(int i) {
        TabEntry entry = this.categories.get(i);
        c_2.c(entry);
        Fragment fragment = entry.getFragment();
        c_2.c(fragment);
        return fragment;
    }
}

/*
 * Feeds a ViewPager2 one page per fragment in the list given to the constructor, in list order.
 * The page count and the page for a position both read that same list, which is stored rather than
 * copied.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/** The picker's pages: one per given fragment, in order. */
public class FragmentTabAdapter extends FragmentStateAdapter {
    private final ArrayList<Fragment> fragments;

    public FragmentTabAdapter(Context context, FragmentActivity activity, ArrayList<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}

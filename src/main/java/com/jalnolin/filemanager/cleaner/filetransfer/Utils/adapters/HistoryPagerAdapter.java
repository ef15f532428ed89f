/*
 * Backs a two-page FragmentPagerAdapter for transfer history. Position 0 is the sent list, every
 * other position is the received list, and the titles split the same way. The behavior flag passed
 * to super means only the page on screen is resumed.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ReceiveHistoryFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.SendFragment;

/** The history's two pages: the files sent, then the files received. */
public class HistoryPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public HistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. Any position but 0, including an out-of-range one,
        // yields the received page.
        return position == 0 ? new SendFragment() : new ReceiveHistoryFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.title_sent : R.string.title_received);
    }
}

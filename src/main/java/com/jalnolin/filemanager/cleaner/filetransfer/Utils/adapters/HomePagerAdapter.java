/*
 * Builds a fresh fragment for each of the main screen's five positions. Because of the behavior
 * flag given to super, only the page on screen is resumed.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ToolkitFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.BookmarkFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ConnectionFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.HomeFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.SettingsFragment;

/**
 * Home's five pages, in the order of the bottom icons: home, tool kit, connection, bookmark,
 * setting.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // home
                return new HomeFragment();
            case 1: // tool kit
                return new ToolkitFragment();
            // default sits before cases 2 to 4, but switch matching ignores the order of cases, so
            // those positions still reach their own cases. Only positions outside 0 to 4 get a
            // blank Fragment.
            default:
                return new Fragment();
            case 2: // connection
                return new ConnectionFragment();
            case 3: // bookmark
                return new BookmarkFragment();
            case 4: // setting
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases 0 to 4 above. Otherwise pages fall through to the
        // blank default or are never shown.
        return 5;
    }
}

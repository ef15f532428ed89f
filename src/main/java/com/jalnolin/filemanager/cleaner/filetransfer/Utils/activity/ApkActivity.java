/*
 * Shows a screen with a toolbar and two tabs, one for installed apps and one for APK files, each
 * backed by a fragment in a swipeable pager. onCreate adds the tabs first, then sizes the pager
 * adapter from the tab count, so the tabs must exist before the adapter is built. Two listeners
 * keep the pager and the tab strip in sync in both directions.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ApkFilesFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ApkManagerFragment;
import com.google.android.material.tabs.TabLayout;

public class ApkActivity extends BaseMusicActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The toolbar's navigation button calls the superclass back handling directly, which
        // matches the override below because that override only delegates.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApkActivity.super.onBackPressed();
            }
        });

        // Tab order must match the adapter's positions: position 0 gives the installed-apps
        // fragment and position 1 gives the APK files fragment.
        tabLayout.addTab(tabLayout.newTab().setText("Installed apps"));
        tabLayout.addTab(tabLayout.newTab().setText("Apks"));

        // The count is read after both tabs are added, so the adapter reports 2 pages.
        ApkPagerAdapter adapter = new ApkPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Swiping the pager updates the selected tab, and the tab listener below does the reverse
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // With only two pages, a limit of 2 keeps both fragments created while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    class ApkPagerAdapter extends FragmentStatePagerAdapter {
        int tabCount;

        public ApkPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 falls back to the installed-apps fragment.
            switch (position) {
                case 0:
                    return new ApkManagerFragment();
                case 1:
                    return new ApkFilesFragment();
                default:
                    return new ApkManagerFragment();
            }
        }
    }
}

/*
 * Lets the user pick files to send from five tabs (videos, images, music, archives and apps), each
 * a fragment in a ViewPager2, and hands the chosen paths back to the caller. Paths collect in the
 * public selectedFiles list; updateSelectionState redraws the counter and send button from it, and
 * sendSelectedFiles returns it as the activity result. onBackPressed first steps out of the
 * sender/receiver panel and any inner list in the video, image or music tab, and clears the
 * selection only when the screen really closes. A banner ad view kept in AppUtils is shared across
 * screens: built and requested while none has loaded, otherwise moved into this layout on each
 * resume.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FragmentTabAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.AppsFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ArchiveListFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ImageFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.SongFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.VideoListFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FileTransferSelectActivity extends ThemedActivity {

    public TextView sendText;
    public TextView selectText;
    Toolbar toolbar;
    /**
     * Order fixes the tab meaning: 0 videos, 1 images, 2 music, 3 archives, 4 apps; onBackPressed
     * casts by these indices.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentTabAdapter pagerAdapter;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    /**
     * Titles and both icon arrays are indexed by tab position, in the same order as the fragments,
     * with five entries each.
     */
    private final int[] titleResIds = new int[]{R.string.title_videos, R.string.title_images, R.string.title_music, R.string.title_zip, R.string.title_apps};
    /**
     * Paths chosen so far; replaced by an empty list when the screen closes through onBackPressed.
     */
    public ArrayList<String> selectedFiles = new ArrayList<>();
    private final int[] tabIconIds = new int[]{R.drawable.ic_tab_videos, R.drawable.ic_tab_images, R.drawable.ic_tab_songs, R.drawable.ic_tab_files, R.drawable.ic_tab_apps};
    private final int[] tabSelectedIconIds = new int[]{R.drawable.ic_tab_videos_select, R.drawable.ic_tab_image_select, R.drawable.ic_tab_songs_select, R.drawable.ic_tab_files_select, R.drawable.ic_tab_apps_select};
    private LinearLayout senderReceiverLayout;

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp, for example 1080 px at density 3.0 gives 360 dp, which the adaptive banner
        // size is computed for.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setupBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.relative_bottom);
        // isShowing turns true only in onAdLoaded, so until some banner has loaded, every resume
        // builds and requests a new one.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            // The view lives in a static field of AppUtils, so it outlives this activity and later
            // resumes reuse it.
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppUtils.rewardedAd.setAdSize(buildAdSize());
            relativeLayout.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);
            // The listener records whether the last request filled, which picks the branch above
            // on the next resume.
            AppUtils.rewardedAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }
            });
            return;
        }
        // Banner already loaded: move it into this screen's layout
        ViewGroup viewGroup = AppUtils.rewardedAd;
        if (viewGroup != null) {
            if (viewGroup.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            // The loaded banner is shown here again without a new request; with no stored view
            // nothing is added.
            relativeLayout.addView(AppUtils.rewardedAd);
        }
    }

    /**
     * A null or empty selection shows a toast and stays here. Otherwise the list is returned under
     * "app.sender.data.EXTRA_SEND_FILE" with result -1 (RESULT_OK), and the screen closes.
     */
    private void sendSelectedFiles() {
        Intent returnIntent = new Intent();
        if (this.selectedFiles == null || this.selectedFiles.size() <= 0) {
            Toast.makeText(this, "Select at least one file!", Toast.LENGTH_SHORT).show();
            return;
        }
        returnIntent.putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", this.selectedFiles);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> arrayList;
        // An open sender/receiver panel is closed first, and the back press stops there.
        if (this.senderReceiverLayout.getVisibility() == View.VISIBLE) {
            this.senderReceiverLayout.setVisibility(View.GONE);
            return;
        }
        if (this.pager.getCurrentItem() == 0) {
            VideoListFragment videoListFragment = (VideoListFragment) this.fragments.get(0);
            if (videoListFragment == null) {
                return;
            }
            // In the video tab a shown video list goes back to the folder list instead of leaving.
            if (videoListFragment.videoListRecycler.getVisibility() == View.VISIBLE) {
                videoListFragment.videoListRecycler.setVisibility(View.GONE);
                videoListFragment.folderRecycler.setVisibility(View.VISIBLE);
                return;
            }
            arrayList = new ArrayList<>();
        } else if (this.pager.getCurrentItem() == 1) {
            ImageFragment imageFragment = (ImageFragment) this.fragments.get(1);
            if (imageFragment == null) {
                return;
            }
            // The image tab steps back the same way, from the image list to the folder list.
            if (imageFragment.imageRecycler.getVisibility() == View.VISIBLE) {
                imageFragment.imageRecycler.setVisibility(View.GONE);
                imageFragment.folderRecycler.setVisibility(View.VISIBLE);
                return;
            }
            arrayList = new ArrayList<>();
        } else if (this.pager.getCurrentItem() != 2) {
            arrayList = new ArrayList<>();
        } else {
            SongFragment songFragment = (SongFragment) this.fragments.get(2);
            if (songFragment == null) {
                return;
            }
            // In the music tab an open album or artist song list returns to its album or artist
            // list, checked in that order.
            if (songFragment.albumSongList.getVisibility() == View.VISIBLE) {
                songFragment.albumSongList.setVisibility(View.GONE);
                songFragment.albumList.setVisibility(View.VISIBLE);
                return;
            } else if (songFragment.artistSongList.getVisibility() == View.VISIBLE) {
                songFragment.artistSongList.setVisibility(View.GONE);
                songFragment.artistList.setVisibility(View.VISIBLE);
                return;
            } else {
                arrayList = new ArrayList<>();
            }
        }
        // On leaving, the selection becomes an empty list before the base handling finishes the
        // activity.
        this.selectedFiles = arrayList;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        this.pager = (ViewPager2) findViewById(R.id.pager);
        this.selectText = (TextView) findViewById(R.id.txt_select);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.sendText = (TextView) findViewById(R.id.txt_send);
        this.senderReceiverLayout = (LinearLayout) findViewById(R.id.linear_sender_reciver);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The search menu item opens the search screen.
                if (item.getItemId() == R.id.item_search) {
                    FileTransferSelectActivity.this.startActivity(new Intent(FileTransferSelectActivity.this, SearchActivity.class));
                    FileTransferSelectActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                // Returning false reports the item as not handled here, for any item id.
                return false;
            }
        });
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button exits through the base back handling. That skips the panel
                // and folder steps in onBackPressed and leaves selectedFiles unchanged.
                FileTransferSelectActivity.super.onBackPressed();
            }
        });
        findViewById(R.id.lin_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.lin_recive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The list built here replaces the field's initial one and is the one the adapter and
        // onBackPressed see.
        this.fragments = new ArrayList<>();
        this.fragments.add(new VideoListFragment());
        this.fragments.add(new ImageFragment());
        this.fragments.add(new SongFragment());
        this.fragments.add(new ArchiveListFragment());
        this.fragments.add(new AppsFragment());
        this.sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileTransferSelectActivity.this.sendSelectedFiles();
            }
        });
        this.pagerAdapter = new FragmentTabAdapter(getApplicationContext(), this, this.fragments);
        this.pager.setAdapter(this.pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs keep their
        // fragments while switching.
        this.pager.setOffscreenPageLimit(2);
        // The configuration strategy is empty; tabs get their look from the custom views set in
        // the loop below, which runs after attach has created one tab per page.
        new TabLayoutMediator(this.tabLayout, this.pager, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        }).attach();
        // Each tab gets an inflated label and icon; the index must stay within the three
        // five-entry arrays.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            LinearLayout tabCustomView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.nav_tabs, null);
            TextView tabTitle = tabCustomView.findViewById(R.id.nav_label);
            ImageView tabIcon = tabCustomView.findViewById(R.id.nav_icon);
            tabTitle.setText(getResources().getString(this.titleResIds[i]));
            // Tab 0 starts styled as selected, matching the pager's first page.
            if (i == 0) {
                tabTitle.setTextColor(getResources().getColor(R.color.theme_color));
                tabIcon.setImageResource(this.tabSelectedIconIds[i]);
            } else {
                tabIcon.setImageResource(this.tabIconIds[i]);
            }
            this.tabLayout.getTabAt(i).setCustomView(tabCustomView);
        }
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabTitle = (TextView) view.findViewById(R.id.nav_label);
                ImageView tabIcon = (ImageView) view.findViewById(R.id.nav_icon);
                // A selected tab takes theme_color and the selected icon for its position.
                tabTitle.setTextColor(FileTransferSelectActivity.this.getResources().getColor(R.color.theme_color));
                tabIcon.setImageResource(FileTransferSelectActivity.this.tabSelectedIconIds[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabTitle = (TextView) view.findViewById(R.id.nav_label);
                ImageView tabIcon = (ImageView) view.findViewById(R.id.nav_icon);
                // Unselected text color is resolved from the color_main_text theme attribute; -1,
                // opaque white, is the fallback when it is missing.
                TypedValue value = new TypedValue();
                FileTransferSelectActivity.this.getTheme().resolveAttribute(R.attr.color_main_text, value, true);
                tabTitle.setTextColor(FileTransferSelectActivity.this.obtainStyledAttributes(value.data, new int[]{R.attr.color_main_text}).getColor(0, -1));
                tabIcon.setImageResource(FileTransferSelectActivity.this.tabIconIds[tab.getPosition()]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the banner up on every resume moves the shared view back here after another
        // screen has taken it.
        setupBannerAd();
    }

    /**
     * Only reads selectedFiles, so it must run after the list changes for the counter and send
     * button to match.
     */
    public void updateSelectionState() {
        if (this.selectedFiles == null || this.selectedFiles.size() <= 0) {
            // Null or empty selection: send is not clickable, the counter reads "0 SELECTED" and
            // both texts take the theme's color_gray_off, with -1 as fallback.
            this.sendText.setClickable(false);
            this.selectText.setText("0 SELECTED");
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.color_gray_off, typedValue, true);
            TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.color_gray_off});
            int color = a.getColor(0, -1);
            this.selectText.setTextColor(color);
            this.sendText.setTextColor(color);
            this.selectText.setBackgroundResource(R.drawable.border_unselcect);
            this.sendText.setBackgroundResource(R.drawable.bg_unselcect);
            return;
        }
        // With, say, three paths the send button becomes clickable and the counter reads "3
        // SELECTED" in theme_color.
        this.sendText.setClickable(true);
        this.selectText.setText(this.selectedFiles.size() + " SELECTED");

        this.selectText.setTextColor(getResources().getColor(R.color.theme_color));
        this.sendText.setTextColor(getResources().getColor(R.color.white));
        this.selectText.setBackgroundResource(R.drawable.border_selcect);
        this.sendText.setBackgroundResource(R.drawable.bg_selcect);
    }
}

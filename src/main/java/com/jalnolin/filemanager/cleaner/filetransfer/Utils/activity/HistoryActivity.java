/*
 * Shows the history pages in a ViewPager filled by HistoryPagerAdapter, with TabLayout tabs bound
 * to that pager and a toolbar arrow that goes back. Each time the screen resumes, it also puts a
 * banner in the bottom container. If AppUtils.isShowing says a banner has loaded, it reuses the
 * AdView kept in AppUtils.rewardedAd; otherwise it builds and loads a new one. Other screens run
 * the same banner code and share that static view and flag, so one loaded banner moves from screen
 * to screen instead of being requested again.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.HistoryPagerAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

public class HistoryActivity extends BaseMusicActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setupPager();
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner. For example,
     * 1080 px at density 2.75 gives 392.7, which the cast cuts to 392 dp. The ads library picks
     * the height for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Runs from onResume, so it runs on the first show and on every return to this screen. It
     * needs the relative_bottom container from the layout set in onCreate.
     */
    private void loadBannerAd() {
        RelativeLayout bannerContainer = findViewById(R.id.relative_bottom);
        // isShowing becomes true only in the listener's onAdLoaded() and false on a load failure, so after
        // a failure the next resume builds a fresh view.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppUtils.rewardedAd.setAdSize(getAdSize());
            // The new view is attached before the request is sent, so it holds the bottom area
            // while it loads.
            bannerContainer.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);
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
        // Banner already loaded: move the existing view into this screen's container
        View bannerView = AppUtils.rewardedAd;
        // A view can have only one parent, and addView throws if the child is still attached. So
        // the banner is first detached from whichever screen last held it.
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            bannerContainer.addView(AppUtils.rewardedAd);
        }
    }

    /**
     * Sets up navigation and paging. The adapter gets this activity's support fragment manager, so
     * the pages are fragments that this activity hosts.
     */
    private void setupPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the inherited back handling directly, so the toolbar arrow acts like the
                // system back key.
                HistoryActivity.super.onBackPressed();
            }
        });
        // The TabLayout call that follows builds its tabs from this adapter's pages.
        pager.setAdapter(new HistoryPagerAdapter(this, getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * The banner is placed here rather than in onCreate, so a banner that another screen took over
     * comes back when this screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }
}

/*
 * Plays a progress arc from 0 to 100 and lights four step rows as the percentage passes set bands.
 * When the arc's event ends, it marks restoreStage and calls ensureWriteSettings. If the app may
 * write system settings, that method locks rotation through PowerSavingComplitionActivity, sets
 * brightness to 255, turns master sync on, may show an interstitial and then finishes. Otherwise
 * it asks for the permission, and onActivityResult, onRequestPermissionsResult or onResume
 * (through restoreStage) do the restore and finish when the user comes back. The mode is saved as
 * "0" in the "was" preferences, and the banner is handled through the shared AppUtils view and
 * flag.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.TimePreferences;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.concurrent.TimeUnit;

public class NoramlModeActivity extends ThemedActivity {
    /**
     * Holds two series: a light full-range track and a blue series that the delayed event animates
     * from 0 to 100.
     */
    DecoView decoView;

    TextView completionText;
    /**
     * Editor on the "was" preferences. Used once, when the arc ends, to write mode "0".
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * 0 while the arc runs and 1 once the arc event's onEventEnd has fired. At 1, onResume
     * re-applies the settings and finishes, which covers returning from the write-settings screen.
     */
    int restoreStage = 0;
    ImageView firstIcon;

    ImageView secondIcon;
    TextView secondText;

    SharedPreferences prefs;
    TextView thirdText;

    ImageView fourthIcon;
    TextView fourthText;
    ImageView thirdIcon;
    TextView firstText;

    /**
     * Back presses do nothing here. The screen ends only through the finish() calls in this class.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revert_to_normal);

        this.firstText = (TextView) findViewById(R.id.ist);
        this.secondText = (TextView) findViewById(R.id.sec);
        this.thirdText = (TextView) findViewById(R.id.thi);
        this.fourthText = (TextView) findViewById(R.id.fou);
        this.firstIcon = (ImageView) findViewById(R.id.istpic);
        this.secondIcon = (ImageView) findViewById(R.id.secpic);
        this.thirdIcon = (ImageView) findViewById(R.id.thipic);
        this.fourthIcon = (ImageView) findViewById(R.id.foupic);
        this.completionText = (TextView) findViewById(R.id.completion);

        // Private preferences file "was". The editor is created once and kept for use when the arc
        // ends.
        this.prefs = getSharedPreferences("was", MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.decoView = findViewById(R.id.dynamicArcView2);
        // Background track: range 0 to 100, already at 100, hidden until the EVENT_SHOW event
        // below shows it.
        this.decoView.addSeries(new SeriesItem.Builder(Color.parseColor("#c3dcff")).setRange(0.0f, 100.0f, 100.0f).setInitialVisibility(false).setLineWidth(12.0f).build());
        // The index returned by addSeries for this series is what the 100 event below targets via
        // setIndex(backIndex2).
        SeriesItem setBlue2Decoview = new SeriesItem.Builder(Color.parseColor("#1877ff")).setRange(0.0f, 100.0f, 0.0f).setLineWidth(10.0f).build();
        // Blue series starting at 0. Its listener, added next, drives the percentage text and the
        // step rows.
        int backIndex2 = this.decoView.addSeries(setBlue2Decoview);

        // Highlight each step as the progress arc passes its threshold
        setBlue2Decoview.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float currentPosition) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float currentPosition, float currentPercentage) {
                // The percentage is cut to an int for display. For example, 62.7 shows as "62%".
                int rememberingPercentage = (int) currentPercentage;
                NoramlModeActivity.this.completionText.setText(rememberingPercentage + "%");
                // The bands don't overlap: 10 to 50 lights row one, 50 to 75 row two, 75 to 90 row
                // three and 90 to 100 row four. Below 10 nothing changes. Each frame inside a band
                // sets that band's row again.
                if (currentPercentage >= 10.0f && currentPercentage < 50.0f) {
                    // Looks up the theme's color_main_text. If the lookup fails, getColor falls
                    // back to -1, which is opaque white.
                    TypedValue typedValue = new TypedValue();
                    NoramlModeActivity.this.getTheme().resolveAttribute(R.attr.color_main_text, typedValue, true);
                    TypedArray a = NoramlModeActivity.this.obtainStyledAttributes(typedValue.data, new int[]{R.attr.color_main_text});
                    int color = a.getColor(0, -1);
                    // TypedArray must be recycled after use. Each band repeats this lookup on
                    // every progress callback.
                    a.recycle();
                    NoramlModeActivity.this.firstText.setTextColor(color);
                    NoramlModeActivity.this.firstIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPercentage >= 50.0f && currentPercentage < 75.0f) {
                    TypedValue typedValue2 = new TypedValue();
                    NoramlModeActivity.this.getTheme().resolveAttribute(R.attr.color_main_text, typedValue2, true);
                    TypedArray a2 = NoramlModeActivity.this.obtainStyledAttributes(typedValue2.data, new int[]{R.attr.color_main_text});
                    int color2 = a2.getColor(0, -1);
                    a2.recycle();
                    NoramlModeActivity.this.secondText.setTextColor(color2);
                    NoramlModeActivity.this.secondIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPercentage >= 75.0f && currentPercentage < 90.0f) {
                    TypedValue typedValue3 = new TypedValue();
                    NoramlModeActivity.this.getTheme().resolveAttribute(R.attr.color_main_text, typedValue3, true);
                    TypedArray a3 = NoramlModeActivity.this.obtainStyledAttributes(typedValue3.data, new int[]{R.attr.color_main_text});
                    int color3 = a3.getColor(0, -1);
                    a3.recycle();
                    NoramlModeActivity.this.thirdText.setTextColor(color3);
                    NoramlModeActivity.this.thirdIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPercentage >= 90.0f && currentPercentage <= 100.0f) {
                    TypedValue typedValue4 = new TypedValue();
                    NoramlModeActivity.this.getTheme().resolveAttribute(R.attr.color_main_text, typedValue4, true);
                    TypedArray a4 = NoramlModeActivity.this.obtainStyledAttributes(typedValue4.data, new int[]{R.attr.color_main_text});
                    int color4 = a4.getColor(0, -1);
                    a4.recycle();
                    NoramlModeActivity.this.fourthText.setTextColor(color4);
                    NoramlModeActivity.this.fourthIcon.setImageResource(R.drawable.green_dote);
                }
            }
        });
        // Shows the hidden background track at once, with no delay and no duration. Its listener
        // does nothing.
        this.decoView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDelay(0L).setDuration(0L).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent series) {
            }

            @Override
            public void onEventEnd(DecoEvent series) {
            }
        }).build());
        // Moves the blue series to 100. onEventEnd sets restoreStage before ensureWriteSettings, so if that
        // opens the system settings screen, the next onResume still restores and finishes.
        this.decoView.addEvent(new DecoEvent.Builder(100.0f).setIndex(backIndex2).setDelay(1000L).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent series) {
            }

            @Override
            public void onEventEnd(DecoEvent series) {
                // Set before ensureWriteSettings. If that method opens the settings screen,
                // onResume will see stage 1 when the user comes back.
                NoramlModeActivity.this.restoreStage = 1;
                NoramlModeActivity.this.ensureWriteSettings(NoramlModeActivity.this);
                // finish() inside ensureWriteSettings does not stop this method, so the mode write
                // still commits after it.
                NoramlModeActivity.this.prefsEditor.putString("mode", "0");
                NoramlModeActivity.this.prefsEditor.commit();
            }
        }).build());
    }

    /**
     * Applies three system changes in order: rotation lock through PowerSavingComplitionActivity,
     * brightness at 255 (the top of the 0 to 255 range), and automatic sync. Writing the
     * brightness setting needs write-settings access; otherwise Settings.System throws, which
     * onResume catches.
     */
    public void restoreScreenSettings() {
        PowerSavingComplitionActivity.setRotationLocked(getApplicationContext(), true);
        Settings.System.putInt(getContentResolver(), "screen_brightness", 255);
        ContentResolver.setMasterSyncAutomatically(true);
    }

    public void ensureWriteSettings(Activity activity) {
        // On API 23 and up, access is checked with Settings.System.canWrite. Older versions check
        // the WRITE_SETTINGS permission the normal way.
        if ((Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(activity) : ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED)) {
            restoreScreenSettings();
            final TimePreferences timePreferences = new TimePreferences(this);
            // Seconds since the epoch as an int. The gap from the saved "mytime" is compared with
            // AppUtils.timeInterval as a minimum interval; saved 1000, now 1300 and interval 300
            // means it may show.
            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // Read from the same "mytime" key that the dismiss callback writes, so the interval is
            // counted from the last time the ad was dismissed.
            int savedTime = timePreferences.readInt("mytime");
            // An interstitial is allowed only if AppUtils.canPlay is set and enough seconds have
            // passed. If it is not allowed, the code skips to clearing isLoading and finishing.
            if (AppUtils.canPlay && currentTime - savedTime >= AppUtils.timeInterval) {
                if (AppUtils.interstitialAd != null) {
                    // The ad is shown only while the process is at least STARTED. The callback is
                    // registered and the method returns either way, so finishing then depends on
                    // onAdDismissedFullScreenContent.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        AppUtils.isLoading = true;
                        AppUtils.interstitialAd.show(this);
                    }
                    // The callback is set even when the lifecycle check skipped show(). In that
                    // case this method still returns without finishing.
                    AppUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // After dismissal, another interstitial is requested for next time,
                            // and the current time in seconds is saved to start a new interval.
                            AppUtils.loadInterstitialAd(NoramlModeActivity.this);
                            AppUtils.isLoading = false;
                            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            timePreferences.writeInt("mytime", currentTime);
                            NoramlModeActivity.this.finish();
                        }
                    });
                    return;
                }
                // Allowed by time, but no ad is ready, so a load starts for later and the screen
                // finishes right away.
                AppUtils.loadInterstitialAd(this);
            }
            AppUtils.isLoading = false;
            finish();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Opens the system page for this app's write-settings access. Request code 1 routes
            // the return to onActivityResult.
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1);
        } else {
            // Older versions request the permission directly. The answer comes back in
            // onRequestPermissionsResult with the same code 1.
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_SETTINGS"}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restores and finishes only if the first requested permission was granted. On denial
        // nothing happens, and the screen stays open.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            restoreScreenSettings();
            finish();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page returns no grant result, so canWrite is checked again. The NewApi lint
        // warning is suppressed because this call needs API 23.
        if (requestCode == 1 && Settings.System.canWrite(this)) {
            restoreScreenSettings();
            finish();
        }
    }

    /**
     * Width in dp for the adaptive banner. For example, 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private void loadBannerAd() {
        RelativeLayout bannerContainer = findViewById(R.id.relative_bottom);
        // Same shared banner logic as the other screens. A new AdView is built only while no
        // banner has reported a load.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            // The new view replaces the shared reference. Any earlier view was already detached
            // above.
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppUtils.rewardedAd.setAdSize(getAdSize());
            bannerContainer.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);
            AppUtils.rewardedAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Clearing the flag on failure makes the next resume on any screen build a new
                    // banner.
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            return;
        }
        // Banner already loaded: move the existing view into this screen's container
        View bannerView = AppUtils.rewardedAd;
        // The loaded banner is detached from its last parent before it is added here, since a view
        // can have only one parent.
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            bannerContainer.addView(AppUtils.rewardedAd);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stage 1 means the arc has finished, for example when the user returns from the
        // write-settings page.
        if (this.restoreStage == 1) {
            try {
                restoreScreenSettings();
            } catch (Exception e) {
                finish();
            }
            finish();
        }
        // Runs even after finish() in the branch above, so the banner is still moved into this
        // closing screen.
        loadBannerAd();
    }
}

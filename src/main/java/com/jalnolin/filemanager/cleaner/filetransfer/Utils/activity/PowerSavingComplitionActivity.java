/*
 * Runs a power-saving screen: a ring chart fills from 0 to 100 percent and lights four step labels
 * as it passes set thresholds. When the fill ends, it lowers screen brightness, writes the
 * auto-rotate setting, turns Bluetooth off and switches off account sync. Writing system settings
 * needs write-settings access, so applyPowerSavingSettings either applies them at once or starts a
 * grant flow with request code 1, and onActivityResult, onRequestPermissionsResult and onResume
 * each reapply brightness and rotation and close the screen. Static state in AppUtils is shared
 * with the rest of the app: one banner AdView moved between screens, a shown flag, and an
 * interstitial gated by the seconds since "mytime" was last written to TimePreferences.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PowerSavingComplitionActivity extends ThemedActivity  {

    /**
     * Set to 1 only after the progress animation ends; onResume reads it so that coming back to
     * this screen, for example from the write-settings screen, reapplies the settings and closes
     * the activity.
     */
    int stage = 0;
    TextView percentText;
    /**
     * The four step labels and their dot icons are lit in order by the animation listener; nothing
     * resets them, so a step once lit stays lit.
     */
    TextView firstText, secondText, thirdText, fourthText;
    ImageView firstIcon, secondIcon, thirdIcon, fourthIcon;
    DecoView decoView;

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * banner API takes; for example 1080 px at density 2.75 is 392.7, which the int cast truncates
     * to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Puts the shared banner AdView from AppUtils into this screen's bottom layout. When no banner
     * is marked as showing, a fresh AdView is built and loaded and its listener sets
     * AppUtils.isShowing. When one is showing, the same view is detached from whatever layout
     * holds it and reattached here, because a view can have only one parent at a time.
     */
    private void loadBannerAd() {
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.relative_bottom);
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);

            // Create an ad request.
            final AdRequest adRequest = new AdRequest.Builder().build();

            AppUtils.rewardedAd.setAdSize(getAdSize());
            bannerLayout.addView(AppUtils.rewardedAd);
            // Start loading the ad in the background.
            AppUtils.rewardedAd.loadAd(adRequest);

            // The listener is attached after loadAd is called; its loaded and failed callbacks set
            // the shared flag that the next call of this method checks.
            AppUtils.rewardedAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    // Leaving the flag false makes the next call build and load a new banner.
                    AppUtils.isShowing=false;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // From now on calls reuse this view instead of requesting another ad.
                    AppUtils.isShowing=true;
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
        } else {
            // The flag can be true while no view is held, so the view is only moved when it
            // exists.
            if (AppUtils.rewardedAd != null) {
                if (AppUtils.rewardedAd.getParent() != null) {
                    ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
                }
                bannerLayout.addView(AppUtils.rewardedAd);
            }
        }
    }

    /**
     * Writes the system accelerometer_rotation key: locked true writes 0 and locked false writes
     * 1. Every caller in this class passes false, so the value written is 1. Like any
     * Settings.System write, this needs write-settings access.
     */
    public static void setRotationLocked(Context context, boolean locked) {
        Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", locked ? 0 : 1);
    }
    public void disableBluetoothAndSync(){

       BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null adapter means the device has no Bluetooth; the disable call is skipped but sync
        // is still turned off below.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();

        }
        // Master sync is a global switch that covers automatic sync for every account on the
        // device, not only this app's.
        ContentResolver.setMasterSyncAutomatically(false);
    }
    /**
     * When settings may be written, applies brightness and rotation and then decides whether to
     * show the interstitial before closing. Without access it starts the grant flow with request
     * code 1, which onActivityResult and onRequestPermissionsResult both match.
     */
    public void applyPowerSavingSettings(Activity activity){


        int MY_REQUEST_CODE=1;
        // From Android 6.0 (M) on, write access is a special grant checked with canWrite; before
        // that it is an ordinary manifest permission checked with checkSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(activity)
                : ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED) {


            // 255 * 0.12 is 30.6, which the cast truncates to 30 on the 0 to 255 brightness scale.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,(int) (255*.12)
            );
            // decrease the brightness level of the device


            setRotationLocked(activity,
                    false);

            final TimePreferences timeP=new TimePreferences(this);
            // Seconds since the epoch are cast to int, and subtracting the stored "mytime" value
            // gives the seconds since it was last written. For example, a stored 1000 and a
            // current 1300 give 300, which passes the gate if AppUtils.timeInterval is 300 or
            // less.
            int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            int oldTime=   timeP.readInt("mytime");

            int myfinalTime=currentTime-oldTime;

            // The interstitial is considered only when playing is allowed and at least
            // AppUtils.timeInterval seconds have passed.
            if(AppUtils.canPlay &&
                    myfinalTime >= AppUtils.timeInterval) {
                if(AppUtils.interstitialAd !=null){


                    // The ad is shown only while the app process is at least STARTED, that is, in
                    // the foreground; isLoading is raised before show and cleared again in the
                    // dismissal callback.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {


                        AppUtils.isLoading =true;
                        AppUtils.interstitialAd.show(this);
                    }

                    // With an interstitial present, the method returns below without finishing;
                    // reloading, recording the time and finishing happen in the dismissal
                    // callback.
                    AppUtils.interstitialAd
                            .setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Reload the ad and remember when it was last shown.
                                    super.onAdDismissedFullScreenContent();
                                    AppUtils.loadInterstitialAd(PowerSavingComplitionActivity.this);
                                    AppUtils.isLoading =false;
                                    int currentTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                                    // Stores the dismissal time in seconds, which the gate above
                                    // compares against on the next run.
                                    timeP.writeInt("mytime", currentTime);
                                    finish();
                                }
                            });
                    return;
                }
                // No interstitial is held, so one is requested for a later run and the screen
                // closes below without an ad.
                AppUtils.loadInterstitialAd(PowerSavingComplitionActivity.this);
            }
            // Reached when the time gate fails or no interstitial was held.
            AppUtils.isLoading =false;
            finish();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system screen where the user grants write-settings access to this package.
            // The outcome arrives in onActivityResult with code 1, and onResume also runs on
            // return.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, MY_REQUEST_CODE);
        } else {
            // Before M the permission goes through the runtime request, and the answer arrives in
            // onRequestPermissionsResult under case 1.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_SETTINGS},
                    MY_REQUEST_CODE);
        }
    }
    /**
     * canWrite exists only from M on, and the only startActivityForResult call in this class sits
     * in the M-and-later branch. If access was granted, brightness and rotation are written and
     * the activity closes; Bluetooth and sync were already handled when the animation ended.
     * Otherwise nothing happens here and onResume decides.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the settings permission was granted
        if (requestCode == 1 && Settings.System.canWrite(this)) {

            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                    (int) (255*.12));
            // decrease the brightness level of the device
            PowerSavingComplitionActivity
                    .setRotationLocked(this,
                            false);
            finish();
        }
    }
    /**
     * Back presses are ignored, so the screen closes only through the finish() calls in this
     * class.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.powersaving_completion);
        firstText = (TextView) findViewById(R.id.ist);
        secondText = (TextView) findViewById(R.id.sec);
        thirdText = (TextView) findViewById(R.id.thi);
        fourthText = (TextView) findViewById(R.id.fou);

        firstIcon = (ImageView) findViewById(R.id.istpic);
        secondIcon = (ImageView) findViewById(R.id.secpic);
        thirdIcon = (ImageView) findViewById(R.id.thipic);
        fourthIcon = (ImageView) findViewById(R.id.foupic);

        percentText = (TextView) findViewById(R.id.completion);

        // The first series is a full ring from 0 to 100 that starts hidden and serves as the
        // track. The second starts at 0 and is the one animated.
        decoView = (DecoView) findViewById(R.id.dynamicArcView2);
        SeriesItem seriesItem2 = new SeriesItem.Builder(Color.parseColor("#c3dcff"))
                .setRange(0, 100, 100)
                .setInitialVisibility(false)
                .setLineWidth(12)
                .build();
        decoView.addSeries(seriesItem2);


        final SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#1877ff"))
                .setRange(0, 100, 0)
                .setLineWidth(10)
                .build();
        // addSeries returns the index that the move event below targets.
        final int series1Index = decoView.addSeries(seriesItem);
        seriesItem.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {


            @Override
            public void onSeriesItemDisplayProgress(float v) {

            }

            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // The position is a float from 0 to 100, truncated for display; for example 62.8
                // shows as 62%.
                percentText.setText((int) currentPosition + "%");
                // Each band lights one step: 10 to under 50 the first, 50 to under 75 the second,
                // 75 to under 90 the third, and 90 to 100 the fourth. A position of 62 falls in
                // the second band, and positions under 10 change no step. A step is lit by any
                // callback that lands inside its band.
                if (currentPosition >= 10 && currentPosition < 50) {
                    // The theme attribute color_main_text is resolved, its data is used as a style
                    // resource from which the same attribute is read, and -1 (opaque white as
                    // ARGB) is the fallback. recycle hands the TypedArray back after use.
                    TypedValue typedValue = new TypedValue();
                    PowerSavingComplitionActivity
                            .this.getTheme().resolveAttribute(R.attr.color_main_text,
                            typedValue, true);
                    final int[] attribute = new int[]{R.attr.color_main_text};
                    TypedArray array = PowerSavingComplitionActivity.this
                            .obtainStyledAttributes(typedValue.data,
                                    attribute);
                    final int color = array.getColor(0, -1);
                    array.recycle();
                    firstText.setTextColor(color);
                    firstIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPosition >= 50 && currentPosition < 75) {
                    TypedValue typedValue = new TypedValue();
                    PowerSavingComplitionActivity
                            .this.getTheme().resolveAttribute(R.attr.color_main_text,
                            typedValue, true);
                    final int[] attribute = new int[]{R.attr.color_main_text};
                    TypedArray array = PowerSavingComplitionActivity.this
                            .obtainStyledAttributes(typedValue.data,
                                    attribute);
                    final int color = array.getColor(0, -1);
                    array.recycle();
                    secondText.setTextColor(color);
                    secondIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPosition >= 75 && currentPosition < 90) {
                    TypedValue typedValue = new TypedValue();
                    PowerSavingComplitionActivity
                            .this.getTheme().resolveAttribute(R.attr.color_main_text,
                            typedValue, true);
                    final int[] attribute = new int[]{R.attr.color_main_text};
                    TypedArray array = PowerSavingComplitionActivity.this
                            .obtainStyledAttributes(typedValue.data,
                                    attribute);
                    final int color = array.getColor(0, -1);
                    array.recycle();
                    thirdText.setTextColor(color);
                    thirdIcon.setImageResource(R.drawable.green_dote);
                } else if (currentPosition >= 90 && currentPosition <= 100) {
                    TypedValue typedValue = new TypedValue();
                    PowerSavingComplitionActivity
                            .this.getTheme().resolveAttribute(R.attr.color_main_text,
                            typedValue, true);
                    final int[] attribute = new int[]{R.attr.color_main_text};
                    TypedArray array = PowerSavingComplitionActivity.this
                            .obtainStyledAttributes(typedValue.data,
                                    attribute);
                    final int color = array.getColor(0, -1);
                    array.recycle();
                    fourthText.setTextColor(color);
                    fourthIcon.setImageResource(R.drawable.green_dote);
                }
            }
        });

        // Zero delay and zero duration show the hidden track ring at once.
        decoView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0L)
                .setDuration(0L)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent series) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent series) {
                    }
                })
                .build());

        // Animates the foreground series to 100 after a one-second delay; the progress listener
        // above updates the percentage and the steps as it moves.
        decoView.addEvent(new DecoEvent.Builder(100f)
                .setIndex(series1Index)
                .setDelay(1_000)
                .setListener(new DecoEvent.ExecuteEventListener() {

                    @Override
                    public void onEventStart(DecoEvent series) {

                    }

                    // applyPowerSavingSettings may already have called finish() or started the
                    // grant flow by the time Bluetooth and sync are turned off. stage becomes 1
                    // right after that call returns, so it is already 1 when onResume runs on
                    // return from the grant screen.
                    @Override
                    public void onEventEnd(DecoEvent series) {

                        // Apply the power saving settings.
                        applyPowerSavingSettings(PowerSavingComplitionActivity.this);
                        disableBluetoothAndSync();
                        stage = 1;
                    }

                })
                .build());


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the pre-M request made with code 1. An empty grantResults means the request was
        // interrupted, so nothing is applied and the activity stays open.
        switch (requestCode) {
            // Check if the only required permission has been granted
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The toast shows the literal text onRequestPermissionsResult.
                    Toast.makeText(getApplicationContext(),
                            "onRequestPermissionsResult",
                            Toast.LENGTH_LONG).show();
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                            (int) (255*.12));
                    // decrease the brightness level of the device
                    PowerSavingComplitionActivity
                            .setRotationLocked(this,
                                    false);
                    finish();
                }
                break;
            default:
                break;
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // stage is 1 only after the animation has finished, so this covers a return to the screen.
        // Without write access putInt throws a SecurityException; the catch finishes the activity,
        // and it is finished again right after in either case.
        if (stage == 1) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (255*.12));
                // decrease the brightness level of the device
                PowerSavingComplitionActivity
                        .setRotationLocked(this,
                                false);
            } catch (Exception e) {
                finish();
            }
            finish();
        }
        // The banner is attached on every resume, including the resume that has just called
        // finish().
        loadBannerAd();

    }

}

/*
 * Starts the app: onCreate sets AppUtils.isLoading and requests an interstitial ad. If loading
 * fails, the splash routes at once; if the ad loads, it is shown and SplashAdCallback routes once
 * it closes or cannot be shown. Routing opens HomeActivity when read storage, write storage and
 * fine location are all granted, and PermisionActivity otherwise, then finishes the splash.
 * AppUtils.isLoading stays true while an ad is loading or on screen and is set false as routing
 * begins.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class SplashActivity extends AppCompatActivity {
        /**
         * Uses PackageManager.checkPermission for this package, so it only reports the current
         * grant state and never prompts; SplashAdCallback calls it as well.
         */
        public final boolean hasRequiredPermissions() {
                PackageManager packageManager = getPackageManager();

                int readPermission = packageManager.checkPermission(
                        "android.permission.READ_EXTERNAL_STORAGE", getPackageName());
                int writePermission = packageManager.checkPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE", getPackageName());
                int locationPermission = packageManager.checkPermission(
                        "android.permission.ACCESS_FINE_LOCATION", getPackageName());
                // All three permissions must be granted to
                // go straight to HomeActivity.
                return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED
                        && locationPermission == PackageManager.PERMISSION_GRANTED;

        }

        private static final void loadInterstitialAd(SplashActivity activity) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Navigation happens on load failure here, or after the ad is dismissed or fails to
                // show in SplashAdCallback. Either way the splash closes, so back leaves the app.
                InterstitialAd.load(activity, AppUtils.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                AppUtils.isLoading=false;
                                // Same routing as SplashAdCallback uses after the ad closes, so
                                // both paths reach the same screen for the same grants.
                                if (activity.hasRequiredPermissions()) {
                                        activity.startActivity(new Intent(activity, HomeActivity.class));
                                } else {
                                        activity.startActivity(new Intent(activity, PermisionActivity.class));
                                }
                                activity.finish();
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                // Kept true while the ad is on screen; SplashAdCallback sets it
                                // false when it routes.
                                AppUtils.isLoading=true;
                                interstitialAd.show(activity);
                                interstitialAd.setFullScreenContentCallback(new SplashAdCallback(activity));
                        }

                });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                AppUtils.isLoading=true;
                // onCreate already runs on the main thread, so runOnUiThread starts the load
                // immediately rather than queuing it.
                this.runOnUiThread(() -> loadInterstitialAd(this));
        }
}

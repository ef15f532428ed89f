package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.Intent;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Continues splash navigation after the interstitial closes or fails to show, using the same permission routing as
 * the load-failure path.
 */
public final class SplashAdCallback extends FullScreenContentCallback {
    final SplashActivity splashActivity;

    SplashAdCallback(SplashActivity activity){
        super();
        this.splashActivity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() { AppUtils.isLoading=false;
        if(splashActivity.hasRequiredPermissions()) {
                splashActivity.startActivity(new Intent(splashActivity, HomeActivity.class));
        }
        else
                splashActivity.startActivity(new Intent(splashActivity, PermisionActivity.class));
        splashActivity.finish();
    }

    // An ad that cannot be shown moves on as a closed one does.
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }


}

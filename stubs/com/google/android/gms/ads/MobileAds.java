// Stand-in for the Google Mobile Ads SDK (not served in a fitting version): every ad load fails as "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports completion without setting anything up, and with a status that has no adapter
        // map, unlike the SDK.
        post(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** The real SDK answers on the main thread, after the call has returned. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void noFill(AdLoadCallback<?> callback) {
        post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}

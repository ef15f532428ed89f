/*
 * Runs once when the application process starts. It initializes both ad SDKs and creates the
 * app-open ad manager, which hooks itself into the lifecycle. It also turns on Firebase messaging
 * auto-init, requests a messaging token and registers a receiver for package install and replace
 * broadcasts.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.AppListener;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        // The constructor registers the instance for activity and process lifecycle callbacks, so
        // the application holds no field for it and the callbacks keep it reachable.
        new AppOpenManager(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
            }
        });
        // Registered here: from Android 8 a manifest receiver gets no package broadcasts.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, and an IntentFilter with actions but no
        // data scheme does not match intents that have data, so this line is what lets them match.
        packageFilter.addDataScheme("package");
        // The receiver is registered on the application context, so it stays registered for as
        // long as the process lives.
        registerReceiver(new AppListener(), packageFilter);
    }

}

// Stand-in for AppUpdater (an app-store update check, not served): it answers "no update".
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdaterUtils {
    /** The store's answer; null means "no newer version". Only a test sets it. */
    private static Update storeUpdate;

    private final Context context;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public static void setStoreUpdateForTest(Update update) {
        storeUpdate = update;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Never contacts a store and never calls onFailed, unlike the library, which fetches the
     * latest release over the network; here the answer is always storeUpdate or the installed
     * version.
     */
    public void start() {
        Update update = storeUpdate;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (update != null) {
                listener.onSuccess(update, true);
            } else {
                listener.onSuccess(new Update(installedVersion()), false);
            }
        });
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }
}

package com.jalnolin.filemanager.cleaner.filetransfer.Utils.helpers;

import android.app.Activity;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.UpdateDialogHelper;

/**
 * Start-up work of the home screen: the store's update check.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Activity activity) {
        UpdateDialogHelper.INSTANCE.checkForUpdate(activity);
    }
}

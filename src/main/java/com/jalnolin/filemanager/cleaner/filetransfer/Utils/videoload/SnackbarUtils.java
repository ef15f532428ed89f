/*
 * Two thin static wrappers: one sets all four paddings of a view, the other passes the snackbar
 * request to AppUtils unchanged.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.view.View;

public final class SnackbarUtils {

    public static void applyPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public static void showSnackbar(View view, int textId, int length) {
        AppUtils.showSnackbar(view, textId, length);
    }
}

/*
 * Static helpers that set the status bar's flags, colour and fullscreen state on a window, and
 * read the status bar height from system resources.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {

    /** Lets the content draw under a status bar of the given colour (API 21+). */
    public static void setStatusBarColor(Window window, int statusBarColor) {
        // The translucent flag is cleared and the draw-backgrounds flag added, or
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /** A translucent status bar with the content laid out under it (API 19-20). */
    public static void setTranslucentStatus(Window window, boolean enabled) {
        if (enabled) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setFullscreen(Window window, boolean enabled) {
        // FLAG_FULLSCREEN hides the status bar for this window only.
        if (enabled) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looked up by name in the android package; a device without that resource gives 0 rather
        // than an exception.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

// Stand-in for app-theme-helper's ColorUtil (the library is not served): the one colour test
// MusicNotificationBuilder calls, written from its caller.
package com.kabouzeid.appthemehelper.util;

import android.graphics.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    // Light when its perceived brightness is at least half.
    public static boolean isColorLight(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness >= 0.5;
    }
}

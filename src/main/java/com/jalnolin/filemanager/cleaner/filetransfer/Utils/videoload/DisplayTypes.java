/*
 * Four static checks that compare Build.MANUFACTURER with a maker name, ignoring case, so callers
 * can pick a maker-specific path.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.os.Build;

/** Makers whose phones announce a display notch through their own APIs before API 28. */
public final class DisplayTypes {

    public static boolean isVivo() {
        // Calling equalsIgnoreCase on the literal keeps a null MANUFACTURER from throwing.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

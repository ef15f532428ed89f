package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.os.Build;

/** Makers whose phones announce a display notch through their own APIs before API 28. */
public final class DisplayTypes {

    public static boolean isCutoutTypeA() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isCutoutTypeB() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isCutoutTypeC() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isCutoutTypeD() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

/*
 * Answers whether the screen has a notch, how big it is, and whether a window may draw into the
 * cutout area. Every fullscreen setter goes through setShortEdgesMode, which does nothing below
 * API 28. The queries use one of four approaches: a maker's system class or property reached
 * through the shared reflective helper call, a system feature check, a framework dimension, or
 * fixed sizes. Any lookup that fails counts as no notch or a zero size, so callers never see an
 * exception from these methods.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Notch queries. From API 28 the platform's cutout mode; before it the makers' own system
 * classes, reached by reflection: a phone without them has no notch here.
 */
public final class DisplayCutoutHelper {

    public static void setShortEdgesMode(Window window, boolean enabled) {
        // Below API 28 the layoutInDisplayCutoutMode field does not exist, so the window is left
        // as it is.
        if (Build.VERSION.SDK_INT < 28) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = enabled
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The attributes are changed in place and have to be set back before the window applies
        // them.
        window.setAttributes(params);
    }

    public static boolean hasNotch(Context context) {
        // Boolean.TRUE.equals turns both a false result and the null that call returns on any
        // failure into false.
        return Boolean.TRUE.equals(call("com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen"));
    }

    public static int[] getNotchSize(Context context) {
        Object size = call("com.huawei.android.util.HwNotchSizeUtil", "getNotchSize");
        // Any result that is not an int array, null included, falls back to {0, 0}.
        return size instanceof int[] ? (int[]) size : new int[]{0, 0};
    }

    public static void setNotchFullscreen(Window window, boolean enabled) {
        // Delegates entirely, so on versions before API 28 it changes nothing.
        setShortEdgesMode(window, enabled);
    }

    public static boolean hasStatusCutout(Context context) {
        try {
            return Boolean.TRUE.equals(Class.forName("android.util.FtFeature")
                    .getMethod("isFeatureSupport", int.class).invoke(null, 0x20));
        } catch (Exception e) {
            // Any reflection failure, such as the class or method being absent, reports no cutout.
            return false;
        }
    }

    /** The maker's published notch size, 100 x 27 dp. */
    public static int[] getStatusCutoutSize() {
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        // The casts truncate. At density 2.75, 100 dp gives 275 and 27 dp gives 74.25, which
        // becomes 74.
        return new int[]{(int) (100 * density), (int) (27 * density)};
    }

    public static boolean hasTopCutout(Context context) {
        // A plain system feature check with no reflection; it is false when the feature is not
        // declared.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** The maker's published notch height, 80 px. */
    public static int getTopCutoutHeight(Context context) {
        // This value is fixed in pixels and is not scaled by density, unlike getStatusCutoutSize.
        return 80;
    }

    public static boolean hasDisplayCutout() {
        // Only the exact string "1" means a notch; a failed lookup returns null and counts as
        // none.
        return "1".equals(call("android.os.SystemProperties", "get", "ro.miui.notch"));
    }

    public static int getCutoutHeight(Context context) {
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setCutoutFullscreen(Window window, boolean enabled) {
        setShortEdgesMode(window, enabled);
    }

    private static Object call(String className, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            // Every argument is a String, so the method is looked up with one String parameter per
            // argument; with no arguments it must take none.
            java.util.Arrays.fill(types, String.class);
            // The null receiver means only static methods can be reached this way.
            return Class.forName(className).getMethod(method, types).invoke(null, (Object[]) args);
        } catch (Exception e) {
            return null;
        }
    }
}

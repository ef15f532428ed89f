// Stand-in for app-theme-helper's MaterialValueHelper (the library is not served): the text
// colours MusicNotificationBuilder calls, written from its callers.
package com.kabouzeid.appthemehelper.util;

import android.content.Context;

public final class MaterialValueHelper {
    private MaterialValueHelper() {
    }

    // dark asks for text that reads on a light background.
    public static int getPrimaryTextColor(Context context, boolean dark) {
        // The context is ignored and fixed colours are returned, where the library reads them from
        // colour resources.
        return dark ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getSecondaryTextColor(Context context, boolean dark) {
        return dark ? 0x8A000000 : 0xB3FFFFFF;
    }
}

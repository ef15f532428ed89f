/*
 * Holds one app's label, icon and size text. Size has a setter but no getter, so this class writes
 * it and never reads it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app found by the CPU cooler: its label, icon and size text.
 */
public class AppItem {
    String appName;
    String size;
    Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}

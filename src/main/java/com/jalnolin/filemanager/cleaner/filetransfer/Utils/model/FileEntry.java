/*
 * Serializable holder for file and app details, read and written through final accessors.
 * isSelected and isInstalled unbox their fields, so they throw when the matching setter was given
 * null. getSelected returns the box unchanged.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One file of the transfer screens' lists; as ApkInfo, one app or APK file with its package details.
 * Strings start empty and the Long fields start at 0, so getters return non-null values until a
 * setter is handed null. The APK screens use it as ApkInfo.
 */
public class FileEntry implements Serializable {
    private String path = "";
    private String name = "";
    private String packageName = "";
    private String version = "";
    private String summary = "";
    /**
     * Boxed rather than primitive, so a null passed to setSelected is stored and will throw when a
     * caller unboxes it.
     */
    private Boolean selected = Boolean.FALSE;
    private Drawable icon;
    private Long date = 0L;
    private Long size = 0L;
    /**
     * No setter exists, so getDuration returns 0 for every entry.
     */
    private Long duration = 0L;
    /**
     * Unlike the other strings, starts null.
     */
    private String mimeType;
    private Boolean installed = Boolean.FALSE;
    /**
     * Written by setChecked but has no getter here.
     */
    private boolean checked;

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final Boolean getSelected() {
        return this.selected;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    /**
     * Returns the boxed Long; unboxing fails if setDate was given null.
     */
    public final Long getDate() {
        return this.date;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final void setSelected(Boolean bool) {
        this.selected = bool;
    }

    public final void setSummary(String str) {
        this.summary = str;
    }

    public final void setDate(Long l) {
        this.date = l;
    }

    public final void setSize(Long l) {
        this.size = l;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String str) {
        this.mimeType = str;
    }

    public final Long getSize() {
        return this.size;
    }

    public final Long getDuration() {
        return this.duration;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isInstalled() {
        // Throws if setInstalled was given null.
        return this.installed;
    }

    public final void setInstalled(Boolean bool) {
        this.installed = bool;
    }

    public final void setChecked(boolean z) {
        this.checked = z;
    }

    public final boolean isApkFile() {
        // The check is case-sensitive, so "a.APK" gives false, and a null path set through setPath
        // throws.
        return this.path.endsWith(".apk");
    }
}

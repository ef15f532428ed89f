package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

/**
 * Plain mutable holder. Every field is a String, including size and date, and starts out null.
 * As a promo app: path is the store link, date the icon, type the title, mimeType the
 * description, name the package and size the banner.
 */
public final class PromoItem {
    private String date;
    private String mimeType;
    private String name;
    private String path;
    private String size;
    private String type;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getSize() {
        return this.size;
    }

    public final void setSize(String str) {
        this.size = str;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String str) {
        this.mimeType = str;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setDate(String str) {
        this.date = str;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String str) {
        this.type = str;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }
}

/*
 * A plain record that is filled field by field through setters. Only the path can be read back,
 * through getPath. The id, title, bucket, mime type, dates, size, duration and dimensions are
 * stored, but no getter in this class returns them.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/**
 * One image or video row of MediaStore, as the picker tabs read it.
 */
public class MediaStoreItem {
    private long id;
    private String title;
    private String path;
    /**
     * The bucket id is stored as a String, unlike the numeric row id.
     */
    private String bucketId;
    private String bucketName;
    private String mimeType;
    private long dateAdded;
    private long dateModified;
    private long size;
    /**
     * Duration stays 0 unless its setter is called, for example on a row that is never given one.
     */
    private long duration;
    private int width;
    private int height;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

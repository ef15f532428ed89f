/*
 * Mutable holder for one bucket's id, name, count and cover path. equals and hashCode both use
 * bucketId alone, so hash collections treat beans of the same bucket as one even when name, count
 * or cover differ. Changing bucketId while a bean is in such a collection breaks lookups for it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/**
 * One MediaStore bucket (folder or album): its id, name, item count and the path of its cover.
 * Two beans are equal when their bucket ids are, so a list holds each bucket once.
 */
public class BucketBean {
    private String bucketId;
    private String bucketName;
    /**
     * Starts at 0 until setCount is called.
     */
    private int count;
    private String coverPath;

    public String getBucketId() {
        return this.bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans with null ids are equal.
        return o instanceof BucketBean && java.util.Objects.equals(this.bucketId, ((BucketBean) o).bucketId);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which agrees with equals.
        return java.util.Objects.hashCode(this.bucketId);
    }
}

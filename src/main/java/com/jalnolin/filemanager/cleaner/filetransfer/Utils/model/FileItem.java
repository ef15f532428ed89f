/*
 * Holds one list row's file facts (name, path, mime type, size, modification time) and five
 * boolean flags. Every field is read and written through plain getters and setters, with no checks
 * and no derived values. The flags are independent: setting selectionMode does not change
 * selected, checked or selecting. Callers that use several flags must keep them consistent
 * themselves.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/**
 * One row of the document, presentation and archive lists.
 */
public class FileItem {
    /**
     * Fields have package access, so classes in this package can change them without the setters.
     * Every flag starts false.
     */
    String name;
    String path;
    String mimeType;
    long size;
    long dateModified;
    boolean selected = false;
    boolean selectionMode = false;
    boolean checked = false;
    boolean selecting = false;
    boolean favorite = false;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelecting() {
        return this.selecting;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Mutable holder for one row: name, path and MIME type are strings set by the caller, and all four
 * flags start false. selected does not depend on selectionMode, so a row stays selected after
 * select mode ends unless the caller clears it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/**
 * One row of the storage browser and of the search results.
 */
public class BrowserItem {
    String name;
    String path;
    String mimeType;
    /**
     * Starts false, so an item counts as a file until setDirectory(true) is called.
     */
    boolean directory = false;
    boolean favourite = false;
    boolean selected = false;
    /** True while the list is in select mode: the row shows a checkbox. */
    boolean selectionMode = false;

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

    public boolean isDirectory() {
        return this.directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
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
}

/*
 * Serializable record for one image: path, name, an optional modified date, a public note and two
 * flags.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import java.io.Serializable;
import java.util.Date;

public class ImageItem implements Serializable{

    String path;
    String name;
    /**
     * Stays null unless code in this package sets it, since no setter exists. getDate returns it
     * as stored.
     */
    Date modified = null;
    public String note="";

    /**
     * selected has a setter but no getter here, so only package code reads it. checked is read
     * through isChecked.
     */
    boolean selected = false;
    boolean checked = false;

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public Date getDate() {
        return this.modified;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }
}

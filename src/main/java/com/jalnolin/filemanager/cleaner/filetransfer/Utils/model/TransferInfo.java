/*
 * Serializable holder with public fields for one transfer's name, path, MIME type, and progress
 * against a total.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import java.io.Serializable;

public class TransferInfo implements Serializable {
    public String mimeType;
    public String name;
    public int progress;
    public String path;
    public int total;
}

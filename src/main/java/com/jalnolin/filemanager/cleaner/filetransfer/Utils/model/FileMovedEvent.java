/*
 * Pairs the file before a move with the file after it. Both fields are package-private and have no
 * getters.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import java.io.File;

public class FileMovedEvent {
    File source;
    File target;

    public FileMovedEvent(File source, File target) {
        this.source = source;
        this.target = target;
    }
}

/*
 * Holds a single mutable public path, which is null until a caller assigns it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/** The path of the item a picker tab was last tapped on. */
public class SongSelection {
    public String path;
}

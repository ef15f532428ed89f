package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

/**
 * The APK screens' name for FileEntry: an app or archive entry with name, path, size, icon and its
 * selected and installed flags.
 */
public class ApkInfo extends FileEntry {
}

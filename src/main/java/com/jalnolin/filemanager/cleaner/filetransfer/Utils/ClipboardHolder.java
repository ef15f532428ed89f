/*
 * Static fields shared by all screens: the files picked for a copy or move, whether the paste
 * copies (isCopy) or moves, and a stack of search paths.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Files waiting to be pasted, shared between the screens that copy or move them.
 */
public class ClipboardHolder {
    public static ArrayList<File> files = new ArrayList<>();
    public static boolean isCopy = false;
    /** True when the files lie on the SD card, so the paste needs storage access first. */
    public static boolean needsSdPermission = false;
    public static ArrayList<String> searchPathStack = new ArrayList<>();
}

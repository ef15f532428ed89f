/*
 * Carries a list of file paths; the constructor keeps the caller's own list, so getPaths returns
 * that same list object.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.util.ArrayList;

public class FileDeletedEvent {
    ArrayList<String> paths = new ArrayList<>();

    public FileDeletedEvent(ArrayList<String> strings) {
        this.paths = strings;
    }

    public ArrayList<String> getPaths() {
        return this.paths;
    }
}

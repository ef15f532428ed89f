/*
 * Single-method callback that reports a sort change as two boolean flags and an integer type.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

public interface ActionCallback {
    void onSortChanged(boolean compress, boolean archive, int type);
}

/*
 * Receives the sort code that SortDialog picks, 1 to 6.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

public interface OnMenuActionListener {
    void onSortOptionSelected(int sortType);
}

/*
 * Reads the "excluded_folders" string set from the default shared preferences on every call.
 * Returns it as a new list, which is empty when the key is unset.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The folders whose songs the music lists leave out, kept in the default preferences. */
public class FolderExclusions {
    private final Context context;

    public FolderExclusions(Context context) {
        this.context = context;
    }

    public List<String> getExcludedFolders() {
        // Copying means callers never modify the set that SharedPreferences returned. The list
        // order follows the set's iteration order.
        return new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("excluded_folders", new HashSet<>()));
    }
}

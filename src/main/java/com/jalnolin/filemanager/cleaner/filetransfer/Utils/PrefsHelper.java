/*
 * A lazily created singleton that reads sort-order strings from the app's default
 * SharedPreferences, with a fixed default for each key that has never been written.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton never holds an activity; the first
            // caller creates the one instance used by all later calls.
            instance = new PrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public final String getSongSortOrder() {
        return this.preferences.getString("song_sort_order", "title_key");
    }

    public final String getAlbumSortOrder() {
        return this.preferences.getString("album_sort_order", "album_key");
    }

    public final String getAlbumSongSortOrder() {
        return this.preferences.getString("album_song_sort_order", "track, title_key");
    }
}

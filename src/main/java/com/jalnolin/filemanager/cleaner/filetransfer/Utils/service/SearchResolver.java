/*
 * Turns the search query from the extras into a MediaStore songs selection and passes it to
 * AlbumLoader.querySongs with the default sort order.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import java.util.List;

import app.music.player.data.media.store.loader.AlbumLoader;

/**
 * Songs for a "play from search" request: those whose title, artist or album holds the query, or
 * every song when there is no query.
 */
public final class SearchResolver {
    public static final SearchResolver INSTANCE = new SearchResolver();
    private static final Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private SearchResolver() {
    }

    public List<MediaItem> search(Context context, Bundle extras) {
        String query = extras == null ? null : extras.getString(SearchManager.QUERY);
        // A missing, null or blank query returns all songs rather than none.
        if (query == null || query.trim().isEmpty()) {
            return AlbumLoader.querySongs(context, SONGS, "_id", null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        }
        // The trimmed query is wrapped in % wildcards and bound as a selection argument, so "rock"
        // matches "Hard Rock Hits" in any of the three columns; SQLite's LIKE ignores ASCII case.
        String like = "%" + query.trim() + "%";
        return AlbumLoader.querySongs(context, SONGS, "_id", "title LIKE ? OR artist LIKE ? OR album LIKE ?",
                new String[]{like, like, like}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}

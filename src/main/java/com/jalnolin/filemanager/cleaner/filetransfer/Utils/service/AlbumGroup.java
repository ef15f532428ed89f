/*
 * Collects songs in a mutable list that callers fill through getSongs. The album id, artist id and
 * name all come from the first song, so the order in which songs are added decides them.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** The songs of one album, in the order they were added; the album's ids and name are its first song's. */
public class AlbumGroup {
    private final List<MediaItem> songs = new ArrayList<>();

    public List<MediaItem> getSongs() {
        return songs;
    }

    public long getAlbumId() {
        // An empty group reports -1 for both ids and an empty name.
        return songs.isEmpty() ? -1 : songs.get(0).getAlbumId();
    }

    public long getArtistId() {
        return songs.isEmpty() ? -1 : songs.get(0).getArtistId();
    }

    public String getName() {
        return songs.isEmpty() ? "" : songs.get(0).getAlbumName();
    }
}

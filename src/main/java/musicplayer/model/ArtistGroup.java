/*
 * Holds an artist's albums in a list that callers fill through getAlbums. Every other value is
 * derived from that list on each call and is never cached.
 */
package musicplayer.model;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.AlbumGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One artist: the albums holding their songs. Id and name come from the first song.
 */
public class ArtistGroup {
    private final List<AlbumGroup> albums = new ArrayList<>();

    public List<AlbumGroup> getAlbums() {
        // The live list is returned, so adding to it changes every later result.
        return albums;
    }

    public long getId() {
        MediaItem first = firstSong();
        // An empty first album gives -1 even if a later album has songs.
        return first == null ? -1L : first.getArtistId();
    }

    public String getName() {
        MediaItem first = firstSong();
        return first == null ? "" : first.getArtistName();
    }

    public int getAlbumCount() {
        return albums.size();
    }

    public int getSongCount() {
        // The whole merged list is built only to count it, so the cost grows with the number of
        // songs.
        return getSongs().size();
    }

    public List<MediaItem> getSongs() {
        // A new list is built on each call, in album order; changing it leaves the albums
        // untouched.
        List<MediaItem> songs = new ArrayList<>();
        for (AlbumGroup album : albums) {
            songs.addAll(album.getSongs());
        }
        return songs;
    }

    private MediaItem firstSong() {
        return albums.isEmpty() || albums.get(0).getSongs().isEmpty() ? null : albums.get(0).getSongs().get(0);
    }
}

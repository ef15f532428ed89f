/*
 * Builds an ArtistGroup by loading all of one artist's songs through AlbumLoader.querySongs,
 * sorted by album key. Each song goes into the AlbumGroup for its album id.
 */
package app.music.player.data.media.store.loader;

import android.content.Context;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.AlbumGroup;

import musicplayer.model.ArtistGroup;

/**
 * An artist's songs from MediaStore, grouped by album.
 */
public final class ArtistLoader {
    public static final ArtistLoader INSTANCE = new ArtistLoader();

    private ArtistLoader() {
    }

    public ArtistGroup getArtist(Context context, long artistId) {
        ArtistGroup artist = new ArtistGroup();
        for (MediaItem song : AlbumLoader.querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id",
                "artist_id=?", new String[]{String.valueOf(artistId)}, "album_key, track, title_key")) {
            AlbumGroup album = null;
            // An album is found by the album id of its first song. A group always has at least one
            // song, because a group is only made just before a song is added to it.
            for (AlbumGroup candidate : artist.getAlbums()) {
                if (candidate.getSongs().get(0).getAlbumId() == song.getAlbumId()) {
                    album = candidate;
                }
            }
            if (album == null) {
                album = new AlbumGroup();
                artist.getAlbums().add(album);
            }
            album.getSongs().add(song);
        }
        return artist;
    }
}

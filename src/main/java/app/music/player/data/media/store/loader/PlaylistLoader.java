/*
 * Lists one playlist's songs through AlbumLoader.querySongs on the playlist members table, where
 * the song id is the audio_id column and rows come in play_order.
 */
package app.music.player.data.media.store.loader;

import android.content.Context;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import java.util.List;

/**
 * A playlist's songs from MediaStore, in playlist order.
 */
public final class PlaylistLoader {
    public static final PlaylistLoader INSTANCE = new PlaylistLoader();

    private PlaylistLoader() {
    }

    public List<MediaItem> getPlaylistSongs(Context context, long playlistId) {
        // No extra selection is passed, so only the music and title filters apply.
        return AlbumLoader.querySongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                "audio_id", null, null, "play_order");
    }
}

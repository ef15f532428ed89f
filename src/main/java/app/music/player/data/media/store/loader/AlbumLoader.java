/*
 * Reads songs from the Android MediaStore into MediaItem lists. querySongs holds the shared query:
 * it adds the music and title filters to any caller selection, asks for a fixed column list and
 * builds one MediaItem per row. getAlbum fills an AlbumGroup with it, and the artist and playlist
 * loaders call it with their own table and id column.
 */
package app.music.player.data.media.store.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.AlbumGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's songs from MediaStore.
 */
public final class AlbumLoader {
    public static final AlbumLoader INSTANCE = new AlbumLoader();

    private AlbumLoader() {
    }

    public AlbumGroup getAlbum(Context context, long albumId) {
        AlbumGroup album = new AlbumGroup();
        // Keeps only songs whose album_id equals albumId, ordered by track number and then by
        // title key. An unknown id gives an album with no songs.
        album.getSongs().addAll(querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id",
                "album_id=?", new String[]{String.valueOf(albumId)}, "track, title_key"));
        return album;
    }

    /**
     * Music rows with a title, in the column order of MediaItem's constructor. idColumn names the
     * song id in this table; an unreadable store gives an empty list.
     */
    public static List<MediaItem> querySongs(Context context, Uri uri, String idColumn, String selection, String[] args, String sortOrder) {
        List<MediaItem> songs = new ArrayList<>();
        // The caller's selection is wrapped in parentheses so that an OR inside it cannot escape
        // the is_music and title conditions. A null selection adds nothing.
        String where = "is_music=1 AND title != ''" + (selection == null ? "" : " AND (" + selection + ")");
        String[] projection = {idColumn, "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist"};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, where, args, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by position, so this must stay in step with the projection
                // above.
                songs.add(new MediaItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7),
                        cursor.getString(8), cursor.getLong(9), cursor.getString(10)));
            }
        } catch (SecurityException ignored) {
            // Without the storage permission there is nothing to list.
        }
        return songs;
    }
}

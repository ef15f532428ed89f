/*
 * Lets the user pick music files for a transfer: it reads audio from the MediaStore and shows them
 * as a flat song list, an album grid and an artist grid, switched by three tab headers.
 * onViewCreated finds the views, shows only the song list and starts LoadSongsTask. The task's
 * background step fills the songs, albums and artists fields, and its main-thread step builds
 * adapters and click listeners from them. Tapping an album or artist runs a new filtered query and
 * shows its songs in a sub list. Tapping any song adds or removes its path in the host activity's
 * selectedFiles.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PrefsHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ArtistAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.AlbumGridAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.SongPickerAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.SongSelection;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.AlbumGroup;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.FolderExclusions;
import musicplayer.model.ArtistGroup;

import java.util.ArrayList;
import java.util.List;

public class SongFragment extends Fragment {

    /**
     * Replaced by the background task; the song list's click listener reads it by position, so it
     * must stay the same list the adapter was given.
     */
    List<MediaItem> songs = new ArrayList<>();
    /**
     * Album groups read by position in the album grid listener, and are in the same order as the
     * grid's adapter list.
     */
    List<AlbumGroup> albums = new ArrayList<>();
    List<ArtistGroup> artists = new ArrayList<>();
    /**
     * Column order is a contract with cursorToSong, which reads by index 0 to 10; inserting a
     * column anywhere but the end shifts every later index.
     */
    protected static final String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
    };
    /**
     * Kept as fields so each song click listener can refresh the adapter it belongs to.
     */
    SongPickerAdapter songAdapter, albumSongAdapter, artistSongAdapter;
    AlbumGridAdapter albumAdapter;
    private RecyclerView allSongList;
    public RecyclerView albumList, artistList, albumSongList, artistSongList;
    ArtistAdapter artistAdapter;
    /**
     * Tab headers and their labels, restyled together whenever a tab is tapped.
     */
    private RelativeLayout allSongLayout, albumLayout, artistLayout;
    private TextView allSongLabel, albumLabel, artistLabel;

    // Appends one "folder%" LIKE argument per excluded folder to the selection arguments.
    private String[] appendLikeArgs(String[] selectionArgs, List<String> foldersToExclude) {
        if (selectionArgs == null) {
            selectionArgs = new String[0];
        }

        // Example: args {"7"} and folders ["/m/a", "/m/b"] give {"7", "/m/a%", "/m/b%"}; the
        // trailing % makes each one match every path under that folder prefix.
        String[] newArgs = new String[selectionArgs.length + foldersToExclude.size()];
        System.arraycopy(selectionArgs, 0, newArgs, 0, selectionArgs.length);

        for (int i = selectionArgs.length; i < newArgs.length; i++) {
            newArgs[i] = foldersToExclude.get(i - selectionArgs.length) + "%";
        }

        return newArgs;
    }

    /**
     * Appends one DATA NOT LIKE ? per excluded folder. Example: selection "X" with count 2 gives
     * "X AND _data NOT LIKE ? AND _data NOT LIKE ?". One placeholder is always written, so callers
     * pass a count of at least one.
     */
    private String buildExcludeSelection(String selection, int count) {
        String clause = (selection == null || selection.trim().equals("")) ? "" : selection + " AND ";
        clause += MediaStore.Audio.Media.DATA + " NOT LIKE ?";
        for (int i = 0; i < count - 1; i++) {
            clause += " AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?";
        }
        return clause;
    }

    /**
     * Matches a group by the album id of its first song, so a group with no songs never matches.
     * The new empty group is safe only because groupAlbums adds the song to it right away. The
     * search is linear, so grouping costs songs times albums.
     */
    private AlbumGroup findOrCreateAlbum(List<AlbumGroup> collection, long albumId) {
        for (AlbumGroup album : collection) {
            if (!album.getSongs().isEmpty() && album.getSongs().get(0).getAlbumId() == albumId) {
                return album;
            }
        }
        AlbumGroup album = new AlbumGroup();
        collection.add(album);
        return album;
    }

    private static void prepareAlbum(AlbumGroup album) {
    }


    /**
     * Matches an artist by the artist id of the first song in its first album; an artist whose
     * first album is empty can never be found again.
     */
    private ArtistGroup findOrCreateArtist(List<ArtistGroup> collection, long artistId) {
        for (ArtistGroup artist : collection) {
            if (!artist.getAlbums().isEmpty()
                    && !artist.getAlbums().get(0).getSongs().isEmpty()
                    && artist.getAlbums().get(0).getSongs().get(0).getArtistId() == artistId) {
                return artist;
            }
        }

        ArtistGroup artist = new ArtistGroup();
        collection.add(artist);
        return artist;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view, and the container only
        // supplies layout parameters.
        return inflater.inflate(R.layout.song_gragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        allSongLayout = view.findViewById(R.id.rel_All_song);
        albumLayout = view.findViewById(R.id.rel_Album);
        artistLayout = view.findViewById(R.id.rel_Artist);
        allSongLabel = view.findViewById(R.id.txt_All_song);
        albumLabel = view.findViewById(R.id.txt_Album);
        artistLabel = view.findViewById(R.id.txt_Artist);
        allSongList = view.findViewById(R.id.all_song);
        albumList = view.findViewById(R.id.all_album);
        artistList = view.findViewById(R.id.all_artist);
        albumSongList = view.findViewById(R.id.album_sub);
        artistSongList = view.findViewById(R.id.artist_sub);

        // Starting state matches the all-songs tab: only the flat list is visible and both
        // drill-down lists are hidden.
        allSongList.setVisibility(View.VISIBLE);
        albumList.setVisibility(View.GONE);
        artistList.setVisibility(View.GONE);
        albumSongList.setVisibility(View.GONE);
        artistSongList.setVisibility(View.GONE);
        // Started after every view field is set, because onPostExecute uses those fields directly.
        new LoadSongsTask().execute();
    }

    public List<AlbumGroup> getAlbums(Context context) {
        // Sorted by the album order, then by the song-in-album order, so groupAlbums yields albums
        // in that order and songs in that order within each album.
        Cursor cursor = queryAudioSorted(context, null, null, getSortOrder(context));

        List<MediaItem> songs = cursorToSongs(cursor);
        return groupAlbums(songs);
    }

    /**
     * Artists appear in the order their first album appears. A null input gives an empty list.
     */
    public List<ArtistGroup> groupByArtist(List<AlbumGroup> albums) {
        List<ArtistGroup> artists = new ArrayList<>();
        if (albums != null) {
            for (AlbumGroup album : albums) {
                ArtistGroup artist = findOrCreateArtist(artists, album.getArtistId());
                artist.getAlbums().add(album);
            }
        }

        return artists;
    }

    /**
     * Runs its own query instead of reusing getAlbums' result, so the artist view reflects a
     * separate read of the store.
     */
    public List<ArtistGroup> getArtists(Context context) {
        Cursor cursor = queryAudioSorted(context, null, null, getSortOrder(context));

        List<MediaItem> songs = cursorToSongs(cursor);
        List<AlbumGroup> albums = groupAlbums(songs);
        return groupByArtist(albums);
    }

    public List<MediaItem> getSongs(Context context) {
        // Uses the plain song sort order, unlike the album and artist paths, which use
        // getSortOrder.
        final Cursor cursor = queryAudio(context, null, null);
        return cursorToSongs(cursor);
    }

    /**
     * Joins two preference values into one ORDER BY clause; for example "album" and "track" give
     * "album, track".
     */
    public String getSortOrder(Context context) {
        return PrefsHelper.getInstance(context).getAlbumSortOrder() + ", "
                + PrefsHelper.getInstance(context).getAlbumSongSortOrder();
    }

    /**
     * Always closes the cursor, so callers must not use it afterwards. A null cursor, as
     * queryAudioSorted returns after a SecurityException, gives an empty list.
     */
    public List<MediaItem> cursorToSongs(Cursor cursor) {
        List<MediaItem> songs = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final MediaItem song = cursorToSong(cursor);
                    songs.add(song);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    private MediaItem cursorToSong(Cursor cursor) {
        // Each index refers to the column at that position in projection.
        final long id = cursor.getLong(0);
        final String title = cursor.getString(1);
        final int trackNumber = cursor.getInt(2);
        final int year = cursor.getInt(3);
        final long duration = cursor.getLong(4);
        final String data = cursor.getString(5);
        final long dateModified = cursor.getLong(6);
        final long albumId = cursor.getLong(7);
        final String albumName = cursor.getString(8);
        final long artistId = cursor.getLong(9);
        final String artistName = cursor.getString(10);

        return new MediaItem(id, title, trackNumber, year, duration, data, dateModified,
                albumId, albumName, artistId, artistName);
    }

    /**
     * Convenience form of queryAudioSorted that takes the sort order from the song sort
     * preference.
     */
    public Cursor queryAudio(Context cxt, String selection, String[] selectionValues) {
        String sortOrder = PrefsHelper.getInstance(cxt).getSongSortOrder();
        return queryAudioSorted(cxt, selection, selectionValues, sortOrder);
    }
    public Cursor queryAudioSorted(Context cxt, String selection, String[] selectionValues, String sortOrder) {
        Cursor cursor = null;

        // Every query keeps only music entries with a non-empty title. A caller selection is ANDed
        // after that base, for example "album_id=?" becomes "is_music=1 AND title != '' AND
        // album_id=?".
        if (selection == null || selection.trim().equals("")) {
            selection = MediaStore.Audio.Media.IS_MUSIC + "=1"
                    + " AND " + MediaStore.Audio.Media.TITLE + " != ''";
        } else {
            selection = MediaStore.Audio.Media.IS_MUSIC + "=1"
                    + " AND " + MediaStore.Audio.Media.TITLE + " != ''" + " AND " + selection;
        }

        final FolderExclusions exclusions = new FolderExclusions(cxt);
        final List<String> foldersToExclude = exclusions.getExcludedFolders();

        // Exclusion clauses go after the caller's clause, and their arguments go after the
        // caller's arguments, so each ? still lines up with its value.
        if (!foldersToExclude.isEmpty()) {
            selection = buildExcludeSelection(selection, foldersToExclude.size());
            selectionValues = appendLikeArgs(selectionValues, foldersToExclude);
        }

        final ContentResolver resolver = cxt.getContentResolver();
        // If reading media is not permitted, the SecurityException is swallowed and null is
        // returned; every caller in this class passes the result to cursorToSongs, which accepts
        // null.
        try {
            cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionValues,
                    sortOrder);
        } catch (SecurityException ignored) {
        }
        return cursor;
    }


    /**
     * Albums come out in the order each album id first appears in songList, so the input's sort
     * order decides the grid order.
     */
    public List<AlbumGroup> groupAlbums(List<MediaItem> songList) {
        List<AlbumGroup> albums = new ArrayList<>();

        if (songList != null) {
            for (MediaItem song : songList) {
                AlbumGroup album = findOrCreateAlbum(albums, song.getAlbumId());
                album.getSongs().add(song);
            }
        }

        for (AlbumGroup album : albums) {
            prepareAlbum(album);
        }

        return albums;
    }

    /**
     * Inner, non-static class: it reads and writes the fragment's fields and calls its query
     * methods.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // Runs three separate queries, each opening and closing its own cursor. The fields are
            // assigned here and only read in onPostExecute on the main thread.
            // A fragment left before the load has no context, so nothing is read.
            Context context = getContext();
            // Fields keep their previous values when this returns early.
            if (context == null) return null;
            songs = getSongs(context);
            albums = getAlbums(context);
            artists = getArtists(context);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment left while loading, no adapters or listeners are built.
            if (getContext() == null) return;
            // A tap toggles the song's path in the host activity's selection and asks the activity
            // to update its selection display. Under any other host activity only the redraw
            // happens.
            songAdapter = new SongPickerAdapter(getContext(), songs, new SongPickerAdapter.OnSongClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SongSelection songSelection = new SongSelection();
                    songSelection.path = songs.get(position).getPath();
                    if (getActivity() instanceof FileTransferSelectActivity) {
                        FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                        if (activity.selectedFiles.contains(songs.get(position).getPath())) {
                            activity.selectedFiles.remove(songs.get(position).getPath());
                        } else {
                            activity.selectedFiles.add(songs.get(position).getPath());
                        }
                        activity.updateSelectionState();
                    }

                    // Redraws the whole list so the tapped row shows its new selected state.
                    songAdapter.notifyDataSetChanged();




                }
            });
            allSongList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            allSongList.setAdapter(songAdapter);

            // A tap queries the songs of the tapped album on the main thread, hides the grid and
            // shows them in albumSongList; the tab headers keep their album styling.
            albumAdapter = new AlbumGridAdapter(getActivity(), albums, new AlbumGridAdapter.OnAlbumClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Filters by album id with a bound argument; the base music filter and folder
                    // exclusions from queryAudioSorted still apply.
                    List<MediaItem> songs = cursorToSongs(queryAudioSorted(getContext(),
                            MediaStore.Audio.Media.ALBUM_ID + "=?",
                            new String[]{String.valueOf(albums.get(position).getAlbumId())},
                            getSortOrder(getContext())));
                    String message = "onClickItem: " + songs.size();

                    allSongList.setVisibility(View.GONE);
                    albumList.setVisibility(View.GONE);
                    artistList.setVisibility(View.GONE);
                    albumSongList.setVisibility(View.VISIBLE);
                    artistSongList.setVisibility(View.GONE);

                    // A new adapter is built on every album tap, and its listener indexes the
                    // local songs list, not the fragment's songs field.
                    albumSongAdapter = new SongPickerAdapter(getContext(), songs, new SongPickerAdapter.OnSongClickListener() {
                        @Override
                        public void onItemClick(View songView, int songPosition) {
                            SongSelection songSelection = new SongSelection();
                            songSelection.path = songs.get(songPosition).getPath();
                            if (getActivity() instanceof FileTransferSelectActivity) {
                                FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                                if (activity.selectedFiles.contains(songs.get(songPosition).getPath())) {
                                    activity.selectedFiles.remove(songs.get(songPosition).getPath());
                                } else {
                                    activity.selectedFiles.add(songs.get(songPosition).getPath());
                                }
                                activity.updateSelectionState();
                            }

                            albumSongAdapter.notifyDataSetChanged();
                        }
                    });
                    // The layout manager is replaced on every tap along with the adapter.
                    albumSongList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    albumSongList.setAdapter(albumSongAdapter);

                }
            });

            // Albums are laid out three per row.
            albumList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            albumList.setAdapter(albumAdapter);


            // Same flow as the album grid, but the query filters by the tapped artist's id.
            artistAdapter = new ArtistAdapter(getActivity(), artists, new ArtistAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {


                    // Uses the album-based sort order, so an artist's songs are ordered by album
                    // and then by position in the album.
                    List<MediaItem> songs = cursorToSongs(queryAudioSorted(getContext(),
                            MediaStore.Audio.Media.ARTIST_ID + "=?",
                            new String[]{String.valueOf(artists.get(position).getId())},
                            getSortOrder(getContext())));
                    String message = "onClickItem: " + songs.size();

                    allSongList.setVisibility(View.GONE);
                    albumList.setVisibility(View.GONE);
                    artistList.setVisibility(View.GONE);
                    albumSongList.setVisibility(View.GONE);
                    artistSongList.setVisibility(View.VISIBLE);

                    // A new adapter is built per artist tap; its listener refreshes
                    // artistSongAdapter, which now points to this adapter.
                    artistSongAdapter = new SongPickerAdapter(getContext(), songs, new SongPickerAdapter.OnSongClickListener() {
                        @Override
                        public void onItemClick(View songView, int songPosition) {
                            SongSelection songSelection = new SongSelection();
                            songSelection.path = songs.get(songPosition).getPath();
                            if (getActivity() instanceof FileTransferSelectActivity) {
                                FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                                if (activity.selectedFiles.contains(songs.get(songPosition).getPath())) {
                                    activity.selectedFiles.remove(songs.get(songPosition).getPath());
                                } else {
                                    activity.selectedFiles.add(songs.get(songPosition).getPath());
                                }
                                activity.updateSelectionState();
                            }

                            artistSongAdapter.notifyDataSetChanged();
                        }
                    });
                    artistSongList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    artistSongList.setAdapter(artistSongAdapter);

                }
            });

            // Artists are laid out three per row, like albums.
            artistList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            artistList.setAdapter(artistAdapter);


            // Each of the three tab handlers gives its own header the selected drawable and a
            // white label, gives the others theme-colored labels, and hides both drill-down lists,
            // so tapping a tab always leaves any album or artist song list.
            allSongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allSongLayout.setBackground(getResources().getDrawable(R.drawable.selected_l));
                    albumLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_center));
                    artistLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_r));

                    allSongLabel.setTextColor(getResources().getColor(R.color.white));
                    albumLabel.setTextColor(getResources().getColor(R.color.theme_color));
                    artistLabel.setTextColor(getResources().getColor(R.color.theme_color));

                    allSongList.setVisibility(View.VISIBLE);
                    albumList.setVisibility(View.GONE);
                    artistList.setVisibility(View.GONE);
                    albumSongList.setVisibility(View.GONE);
                    artistSongList.setVisibility(View.GONE);
                }
            });

            // Shows the album grid; the album song list is hidden, so tapping this tab again
            // returns from an album's songs to the grid.
            albumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allSongLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_l));
                    albumLayout.setBackground(getResources().getDrawable(R.drawable.selected__center));
                    artistLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_r));

                    allSongLabel.setTextColor(getResources().getColor(R.color.theme_color));
                    albumLabel.setTextColor(getResources().getColor(R.color.white));
                    artistLabel.setTextColor(getResources().getColor(R.color.theme_color));

                    allSongList.setVisibility(View.GONE);
                    albumList.setVisibility(View.VISIBLE);
                    artistList.setVisibility(View.GONE);
                    albumSongList.setVisibility(View.GONE);
                    artistSongList.setVisibility(View.GONE);
                }
            });

            // Shows the artist grid and hides the artist song list, which returns from an artist's
            // songs to the grid.
            artistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allSongLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_l));
                    albumLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_center));
                    artistLayout.setBackground(getResources().getDrawable(R.drawable.selected_r));

                    allSongLabel.setTextColor(getResources().getColor(R.color.theme_color));
                    albumLabel.setTextColor(getResources().getColor(R.color.theme_color));
                    artistLabel.setTextColor(getResources().getColor(R.color.white));

                    allSongList.setVisibility(View.GONE);
                    albumList.setVisibility(View.GONE);
                    artistList.setVisibility(View.VISIBLE);
                    albumSongList.setVisibility(View.GONE);
                    artistSongList.setVisibility(View.GONE);
                }
            });

        }
    }
}

/*
 * Shows a list of ArtistGroup entries as grid cells, each with the artist name, a line of album
 * and song counts, and a cover image that Glide loads from a per-artist file under the app's files
 * directory. onBindViewHolder drives the helpers: formatAlbumSummary joins formatAlbumCount and
 * formatSongCount through joinWithBullet, and coverFile builds the image path from
 * buildCoverFileName. A tap records the row index in selectedPosition, passes it to the optional
 * ItemClickListener, then redraws the whole list.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;

import musicplayer.model.ArtistGroup;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    Activity activity;
    View gridView;
    LayoutInflater inflater;
    List<ArtistGroup> artists;
    int selectedPosition = 0;
    /**
     * May be null; a tap then only records the position and redraws.
     */
    ItemClickListener listener;

    public ArtistAdapter(Activity activity, List<ArtistGroup> list, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.artists = list;
        this.listener = itemClickListener;
        // Taken from the activity once and reused by every onCreateViewHolder call.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the cover file name from getId() and getName(), e.g. id 7 with name "AC/DC" gives
     * "#7#AC_DC.jpeg". A null name counts as empty. Every character outside ASCII letters and
     * digits, accents included, becomes "_", so names that differ only in such characters share a
     * file when getId() also matches.
     */
    private static String buildCoverFileName(ArtistGroup artistGroup) {
        String name = artistGroup.getName();
        if (name == null) {
            name = "";
        }
        return String.format(Locale.US, "#%d#%s.jpeg", artistGroup.getId(), name.replaceAll("[^a-zA-Z0-9]", "_"));
    }

    /**
     * Puts a spaced bullet between the two labels only when both are non-empty. Otherwise it
     * returns whichever one is non-empty, or "" when both are null or empty. E.g. ("A", null)
     * gives "A", and ("A", "B") gives "A  •  B".
     */
    public String joinWithBullet(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return TextUtils.isEmpty(str2) ? "" : str2;
        } else if (TextUtils.isEmpty(str2)) {
            return TextUtils.isEmpty(str) ? "" : str;
        } else {
            return str + "  •  " + str2;
        }
    }

    /**
     * Prefixes the count and a space to a localized word. Exactly 1 picks R.string.album; any
     * other count, 0 and negatives included, picks R.string.albums. The result is never empty.
     */
    public String formatAlbumCount(Context context, int i) {
        int i2;
        StringBuilder sb = new StringBuilder(i + " ");
        if (i == 1) {
            i2 = R.string.album;
        } else {
            i2 = R.string.albums;
        }
        sb.append(context.getResources().getString(i2));
        return sb.toString();
    }

    /**
     * Both parts always contain at least the count and a space, so joinWithBullet always takes its
     * bulleted branch here, e.g. "3 " plus the albums word, the bullet, then "12 " plus the songs
     * word.
     */
    public String formatAlbumSummary(Context context, ArtistGroup artistGroup) {
        return joinWithBullet(formatAlbumCount(context, artistGroup.getAlbumCount()), formatSongCount(context, artistGroup.getSongCount()));
    }

    public File coverFile(ArtistGroup artistGroup) {
        // Resolves to filesDir/custom_artist_images/ plus the cover name; File joins the slashed
        // child name under filesDir. Nothing checks that the file exists before Glide receives it.
        return new File(new File(this.activity.getFilesDir(), "/custom_artist_images/"), buildCoverFileName(artistGroup));
    }

    /**
     * Same rule as formatAlbumCount: exactly 1 uses R.string.song, every other count uses
     * R.string.songs.
     */
    public String formatSongCount(Context context, int i) {
        int i2;
        StringBuilder sb = new StringBuilder(i + " ");
        if (i == 1) {
            i2 = R.string.song;
        } else {
            i2 = R.string.songs;
        }
        sb.append(context.getResources().getString(i2));
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder artistViewHolder, final int i) {
        ArtistGroup artistGroup = this.artists.get(i);
        artistViewHolder.nameView.setText(artistGroup.getName());
        artistViewHolder.sizeView.setText(formatAlbumSummary(this.activity, artistGroup));
        // Only coverBackground gets the loaded image; cover keeps the default music icon set in
        // the holder constructor.
        Glide.with(this.activity).load(coverFile(artistGroup)).into(artistViewHolder.coverBackground);
        artistViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the i captured when this row was bound, not looked up at tap
                // time.
                selectedPosition = i;
                if (listener != null) {
                    listener.onItemClick(view, i);
                }
                // Rebinds every row after the listener has run, so any change it made to the
                // artists list shows up.
                ArtistAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // gridView only keeps the most recently inflated cell; attachToRoot is false because
        // RecyclerView attaches the view itself.
        this.gridView = this.inflater.inflate(R.layout.item_storage_grid_apk, viewGroup, false);
        return new ArtistViewHolder(this.gridView);
    }

    @Override
    public int getItemCount() {
        return this.artists.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int i);
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView cover;
        AppCompatImageView coverBackground;
        TextView nameView;
        TextView sizeView;

        public ArtistViewHolder(View view) {
            super(view);
            this.coverBackground = (AppCompatImageView) view.findViewById(R.id.cover_bg);
            this.cover = (AppCompatImageView) view.findViewById(R.id.cover);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.sizeView = (TextView) view.findViewById(R.id.size);
            // Each new holder starts with the default music drawable in cover, and binding never
            // replaces it.
            this.cover.setImageResource(R.drawable.ic_icon_music_def);
        }
    }
}

/*
 * Binds each AlbumGroup to a grid cell. The title is the group's name, and the subtitle joins that
 * name with a formatted song count. Glide loads album art into the background image from a media
 * store URI built from the album id. A click stores the position, tells the optional listener and
 * redraws every row. The list is held by reference, so whoever changes it must also notify the
 * adapter.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.AlbumGroup;

import java.util.List;

/**
 * Grid of AlbumGroup entries that shows the name, a subtitle with the song count, and album art
 * found by album id.
 */
public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.AlbumViewHolder> {
    /**
     * Supplies the inflater and the string resources, and is the context Glide loads with.
     */
    Activity activity;
    List<AlbumGroup> items;
    LayoutInflater inflater;
    OnAlbumClickListener listener;
    View rootView;
    /**
     * Position of the last clicked row; only clicks set it.
     */
    int selectedPosition = 0;

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView cover;
        AppCompatImageView coverBackground;
        TextView nameView;
        TextView sizeView;

        public AlbumViewHolder(View view) {
            super(view);
            this.coverBackground = view.findViewById(R.id.cover_bg);
            this.cover = view.findViewById(R.id.cover);
            this.nameView = view.findViewById(R.id.name);
            this.sizeView = view.findViewById(R.id.size);
            // The music icon is set once per holder, and album art goes into coverBackground at
            // each bind.
            this.cover.setImageResource(R.drawable.ic_icon_music_def);
        }
    }

    public interface OnAlbumClickListener {
        void onItemClick(View view, int position);
    }

    public AlbumGridAdapter(Activity activity, List<AlbumGroup> list, OnAlbumClickListener listener) {
        this.activity = activity;
        this.items = list;
        this.listener = listener;
        // The inflater is fetched once from the activity and reused for every row created.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Joins both parts with a bullet, leaving out whichever is empty.
    public String joinNonEmpty(String artist, String genre) {
        // ("Rock", "3 songs") gives "Rock  •  3 songs", ("", "3 songs") gives "3 songs", and two
        // empty parts give "".
        if (TextUtils.isEmpty(artist)) {
            return TextUtils.isEmpty(genre) ? "" : genre;
        }
        if (TextUtils.isEmpty(genre)) {
            return TextUtils.isEmpty(artist) ? "" : artist;
        }
        return artist + "  \u2022  " + genre;
    }

    protected String getSubtitle(AlbumGroup audioGroup) {
        // The group's name goes in the first slot and its song count in the second, so a group
        // named "Best Of" with 12 songs reads "Best Of  •  12 songs".
        return joinNonEmpty(audioGroup.getName(), formatSongCount(this.activity, audioGroup.getSongs().size()));
    }

    protected String getTitle(AlbumGroup audioGroup) {
        return audioGroup.getName();
    }

    /**
     * Appends the id to the album-art content URI. A null id throws when it is unboxed.
     */
    public Uri getAlbumArtUri(Long l) {
        // The id becomes the last path segment of the albumart content URI, which is what Glide
        // resolves to an image.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), l.longValue());
    }

    /**
     * Only a count of exactly 1 uses R.string.song; 0 and anything above it use R.string.songs.
     */
    public String formatSongCount(Context context, int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i);
        sb.append(" ");
        // A count of 1 gives "1 " followed by R.string.song, and 3 gives "3 " followed by
        // R.string.songs.
        sb.append(context.getResources().getString(i == 1 ? R.string.song : R.string.songs));
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        AlbumGroup current = this.items.get(position);
        holder.nameView.setText(getTitle(current));
        holder.sizeView.setText(getSubtitle(current));
        // Loading into the same view on each bind replaces any earlier request Glide had for that
        // recycled holder.
        Glide.with(this.activity).load(getAlbumArtUri(current.getAlbumId())).into(holder.coverBackground);
        // A new listener is attached on every bind, capturing this bind's position. The full
        // refresh after each click rebinds the holders with current positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the bind-time position and passes it to the listener if one is set, then
                // rebinds every row.
                selectedPosition = position;
                if (AlbumGridAdapter.this.listener != null) {
                    AlbumGridAdapter.this.listener.onItemClick(view, selectedPosition);
                }
                // Rebinds every visible row, which renews each position the click listeners
                // captured.
                AlbumGridAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public AlbumGridAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // rootView holds only the most recently inflated row.
        rootView = inflater.inflate(R.layout.item_storage_grid_apk, viewGroup, false);
        return new AlbumViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        // items must be non-null; its size is read directly.
        return this.items.size();
    }
}

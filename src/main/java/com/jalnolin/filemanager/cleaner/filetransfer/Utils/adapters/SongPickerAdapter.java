/*
 * Turns each MediaItem into a song row of the shared row layout. onCreateViewHolder inflates the
 * row, and SongViewHolder switches it to music icons with a visible checkbox. onBindViewHolder
 * then fills the title, the file's size on disk, the duration and the album art through the helper
 * methods. Selection is not stored in the adapter: each bind recomputes the checkbox from the host
 * activity, and each tap goes to the OnSongClickListener with the bound position. After the list
 * or selection changes, the caller must notify the adapter so rows rebind.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows MediaItem songs with title, size, duration and album art. When the host context is
 * FileTransferSelectActivity, each checkbox mirrors whether that item's path is in its
 * selectedFiles.
 */
public class SongPickerAdapter extends RecyclerView.Adapter<SongPickerAdapter.SongViewHolder> {
    /**
     * Check marks appear only when this is the FileTransferSelectActivity itself; any other
     * context leaves every box unchecked.
     */
    Context context;
    View itemView;
    LayoutInflater inflater;
    OnSongClickListener listener;
    List<MediaItem> songs;

    /**
     * Receives the tapped row view and the adapter position it was bound at.
     */
    public interface OnSongClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show up once the adapter
     * is notified.
     */
    public SongPickerAdapter(Context context, List<MediaItem> list, OnSongClickListener onSongClickListener) {
        this.context = context;
        this.songs = list;
        this.listener = onSongClickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Minutes and seconds are remainders below the next larger unit, and hours are left out when
     * zero. Example: 3725000 ms gives 01:02:05, and 65000 ms gives 01:05.
     */
    private String formatDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Total minutes minus the minutes of whole hours; for 3725000 ms toMinutes gives 62, and
        // 60 of those belong to the one hour, leaving 2.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        // Total seconds minus the seconds of whole minutes; 3725 minus 62 times 60 leaves 5.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        String minutesText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String secondsText = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        // Only values under 10 are padded, so 100 hours or more print in full, such as 100:00:00.
        String hoursText = hours < 10 ? "0" + hours : String.valueOf(hours);
        // A zero length gives "00:00".
        if (hours == 0) {
            return minutesText + ":" + secondsText;
        }
        return hoursText + ":" + minutesText + ":" + secondsText;
    }

    /**
     * Builds a media store album-art URI from an album id. A null id throws when it is unboxed.
     */
    public Uri getAlbumArtUri(Long l) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), l.longValue());
    }

    protected String getTitle(MediaItem mediaItem) {
        return mediaItem.getTitle();
    }

    /**
     * Uses binary units with no space before the unit. Sizes under 1 MB are shown in KB; larger
     * sizes stay in MB even past 1 GB. Example: 1572864 bytes gives "1.5MB", and 512000 gives
     * "500.0KB".
     */
    public String formatSize(long bytes) {
        double d = (double) bytes;
        double size = (d / 1024.0d) / 1024.0d;
        String unit = "KB";
        // At exactly 1048576 bytes size is 1.0, not below 1, so the result is "1.0MB".
        if (size < 1.0d) {
            size = d / 1024.0d;
        } else {
            unit = "MB";
        }
        try {
            // Rounds to two decimals by formatting and then parsing back. In a locale that writes
            // a decimal comma, parseDouble fails and the unrounded value is kept.
            size = Double.parseDouble(new DecimalFormat("##.##").format(size));
        } catch (Exception ignored) {
            // keep the unrounded value
        }
        // The double is concatenated as is, so whole values keep ".0", and 0 bytes gives "0.0KB".
        return size + unit;
    }

    @Override
    public void onBindViewHolder(SongViewHolder songViewHolder, final int i) {
        // The position indexes songs directly, so it must lie in 0 to getItemCount() minus 1.
        MediaItem mediaItem = this.songs.get(i);
        songViewHolder.name.setText(getTitle(mediaItem));
        // Size is read from the file on disk, not the MediaItem; File.length returns 0 for a
        // missing file, which shows as "0.0KB".
        songViewHolder.size.setText(formatSize(new File(mediaItem.getPath()).length()));
        songViewHolder.duration.setText(formatDuration(mediaItem.getDuration()));
        Glide.with(this.context).load(getAlbumArtUri(mediaItem.getAlbumId())).into(songViewHolder.iconMain);
        // The check state is set in both branches because a recycled holder keeps the previous
        // row's checked state.
        if ((this.context instanceof FileTransferSelectActivity) && ((FileTransferSelectActivity) this.context).selectedFiles != null && ((FileTransferSelectActivity) this.context).selectedFiles.contains(mediaItem.getPath())) {
            songViewHolder.checkBox.setChecked(true);
        } else {
            songViewHolder.checkBox.setChecked(false);
        }
        // The click reports the position captured at this bind. It stays correct only if rows are
        // rebound after the list changes.
        songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SongPickerAdapter.this.listener != null) {
                    SongPickerAdapter.this.listener.onItemClick(view, i);
                }
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Stored in a field, which always holds the most recently inflated row.
        this.itemView = this.inflater.inflate(R.layout.video_holder_item, viewGroup, false);
        return new SongViewHolder(this.itemView);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    final class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView size;
        final ConstraintLayout durationPane;
        final AppCompatImageView icon;
        final AppCompatImageView iconMain;
        final TextView name;
        final TextView duration;
        final FrameLayout checkZone;
        final AppCompatImageView durationIcon;
        final CheckBox checkBox;
        final ImageView checkHint;

        SongViewHolder(View view) {
            super(view);
            this.durationPane = view.findViewById(R.id.duration_pane);
            this.icon = view.findViewById(R.id.icon);
            this.iconMain = view.findViewById(R.id.icon_main);
            this.name = view.findViewById(R.id.name);
            this.size = view.findViewById(R.id.size);
            this.duration = view.findViewById(R.id.duration);
            this.checkZone = view.findViewById(R.id.check_zone);
            this.durationIcon = view.findViewById(R.id.duration_icon);
            this.checkBox = view.findViewById(R.id.checkbox);
            this.checkHint = view.findViewById(R.id.check_hint);
            // Every holder gets the music icons, a visible checkbox and a hidden check hint, set
            // once when it is created.
            AppCompatImageView appCompatImageView = this.icon;
            appCompatImageView.setImageResource(R.drawable.ic_icon_music_def);
            this.durationIcon.setImageResource(R.drawable.ic_icon_music_small);
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkHint.setVisibility(View.GONE);
        }
    }
}

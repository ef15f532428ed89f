/*
 * Feeds a RecyclerView of recent files, where each FileEntry becomes a row with a thumbnail, a
 * type icon, a name, a size and, for media, a duration. getItemViewType sorts positions into
 * empty, list or grid types. onBindViewHolder fills each row by mime type, using formatSize and
 * formatDuration for the text. RecentHolder forwards taps and long presses to listeners stored on
 * the adapter and passes the adapter position.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Lists recent files from FileEntry entries and picks image, video or audio binding from the mime
 * type. All rows use one layout, whatever the view type.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds every view of one row. Its constructor registers the holder as the click and
     * long-click listener on the root view, so the whole row reacts to a tap.
     */
    public class RecentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        AppCompatImageView iconView;
        AppCompatImageView thumbnail;
        AppCompatImageView durationIcon;
        TextView durationView;
        ConstraintLayout durationPane;
        TextView nameView;
        TextView sizeView;
        CheckBox checkBox;

        public RecentHolder(View view) {
            super(view);
            this.iconView = (AppCompatImageView)view.findViewById(R.id.icon);
            this.thumbnail = (AppCompatImageView)view.findViewById(R.id.icon_main);
            this.durationIcon = (AppCompatImageView)view.findViewById(R.id.duration_icon);
            this.durationView = (TextView)view.findViewById(R.id.duration);
            this.durationPane = (ConstraintLayout)view.findViewById(R.id.duration_pane);
            this.nameView = (TextView)view.findViewById(R.id.name);
            this.sizeView = (TextView)view.findViewById(R.id.size);
            this.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was removed
            // before layout ran, and that value reaches the listener unchanged. With no listener
            // set, the tap is ignored.
            if(RecentAdapter.this.clickListener != null) {
                RecentAdapter.this.clickListener.onItemClick(this.getAdapterPosition(), view);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if(RecentAdapter.this.longClickListener != null) {
                RecentAdapter.this.longClickListener.onItemLongClick(this.getAdapterPosition(), view);
            }

            // Returns true even without a listener, so every long press is consumed and no
            // ordinary click follows it.
            return true;
        }
    }

    public interface OnRecentItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnRecentItemLongClickListener {
        void onItemLongClick(int position, View view);
    }
    /**
     * Set the tap listener through setOnItemClickListener. The long-press listener has no setter
     * and is assigned to its public field directly.
     */
    public OnRecentItemClickListener clickListener;
    public OnRecentItemLongClickListener longClickListener;
    Context context;
    ArrayList<FileEntry> items;
    boolean isGrid;
    /**
     * The type values are 2 for a null entry, 1 for grid rows and 0 for list rows.
     * onCreateViewHolder builds the same holder for all three, so the types only keep separate
     * recycling pools.
     */
    public final int viewTypeEmpty;
    public final int viewTypeList;
    public final int viewTypeGrid;

    public RecentAdapter(Context context, ArrayList<FileEntry> items, boolean isGrid) {
        this.viewTypeEmpty = 2;
        this.viewTypeList = 0;
        this.viewTypeGrid = 1;
        this.items = new ArrayList<>();
        this.isGrid = false;
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show only after the
        // caller notifies the adapter. A null list makes getItemCount throw.
        this.items = items;
        this.isGrid = isGrid;
    }

    // Formats a duration in milliseconds as mm:ss, or hh:mm:ss when it reaches an hour.
    private String formatDuration(long millis) {
        // Same arithmetic as in SongAdapter: 3,725,000 ms gives "01:02:05", 59,000 ms gives
        // "00:59".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes and seconds are the remainders after removing whole hours and whole minutes. For
        // 3,725,000 ms, toHours gives 1 and toMinutes gives 62, so minutes is 2; toSeconds gives
        // 3725, minus 3720, so seconds is 5.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        String minutesText;
        if(minutes < 10L) {
            StringBuilder sb = new StringBuilder();
            sb.append("0");
            sb.append(minutes);
            minutesText = sb.toString();
        } else {
            minutesText = String.valueOf(minutes);
        }

        String secondsText;
        if(seconds < 10L) {
            StringBuilder sb = new StringBuilder();
            sb.append("0");
            sb.append(seconds);
            secondsText = sb.toString();
        } else {
            secondsText = String.valueOf(seconds);
        }

        String hoursText;
        // Hours text is padded like the others but is used only when hours is nonzero. At 100
        // hours or more it simply prints all the digits.
        if(hours < 10L) {
            StringBuilder sb = new StringBuilder();
            sb.append("0");
            sb.append(hours);
            hoursText = sb.toString();
        } else {
            hoursText = String.valueOf(hours);
        }

        if(hours == 0L) {
            StringBuilder sb = new StringBuilder();
            sb.append(minutesText);
            sb.append(":");
            sb.append(secondsText);
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(hoursText);
            sb.append(":");
            sb.append(minutesText);
            sb.append(":");
            sb.append(secondsText);
            return sb.toString();
        }
    }

    // Falls back to the unrounded value when the rounded text cannot be parsed back.
    public String formatSize(long bytes) {
        String unit = "KB";
        // Kilobytes are used until the value reaches 1024 KB, then megabytes, with no larger unit.
        // So 1536 bytes gives 1.5KB, 5,242,880 bytes gives 5.0MB, and 2 GB stays as 2048.0MB.
        double kilobytes = (double)bytes / 1024.0D;
        double megabytes = kilobytes / 1024.0D;
        double value;
        if(megabytes < 1.0D) {
            value = kilobytes;
        } else {
            unit = "MB";
            value = megabytes;
        }

        StringBuilder sb;
        try {
            sb = new StringBuilder();
            // The rounded text goes back through parseDouble, whose output always has a decimal
            // part, so 5 prints as 5.0. DecimalFormat uses the default locale; where that locale
            // writes a comma as the decimal separator, parseDouble throws and the catch below
            // applies.
            sb.append(Double.parseDouble((new DecimalFormat("##.##")).format(value)));
            sb.append(unit);
            String result = sb.toString();
            return result;
        } catch (Exception e) {
            sb = new StringBuilder();
            // The fallback prints the full double with no rounding, for example 1.46484375KB for
            // 1500 bytes.
            sb.append(value);
            sb.append(unit);
        }

        String result = sb.toString();
        return result;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries act as placeholder rows and get type 2, whatever the grid flag.
        return this.items.get(position) == null?this.viewTypeEmpty:(this.isGrid?this.viewTypeGrid:this.viewTypeList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The mime type must be non-null or requireNonNull throws. Matching is by substring and is
        // checked for image, then video, then audio. Any other type leaves the row as it was last
        // bound. A null entry (type 2) has nothing to show.
        if (this.items.get(position) == null) return;
        // Only RecentHolder is ever created by onCreateViewHolder, so the casts in each branch do
        // not fail.
        if(Objects.requireNonNull(this.items.get(position).getMimeType()).contains("image")) {
            RecentAdapter.RecentHolder imageHolder = (RecentAdapter.RecentHolder)holder;
            // Images hide the duration pane, while video and audio show it again, because a
            // recycled holder may come from either kind.
            imageHolder.durationPane.setVisibility(View.GONE);
            imageHolder.nameView.setText(this.items.get(position).getName());
            // File.length returns 0 for a missing path, so such a file shows 0.0KB.
            imageHolder.sizeView.setText(this.formatSize((new File(this.items.get(position).getPath())).length()));
            Glide.with(this.context).load(this.items.get(position).getPath()).into(imageHolder.thumbnail);
            Glide.with(this.context).load(R.drawable.ic_icon_image_def).into(imageHolder.iconView);
        } else if(Objects.requireNonNull(this.items.get(position).getMimeType()).contains("video")) {
            RecentAdapter.RecentHolder videoHolder = (RecentAdapter.RecentHolder)holder;
            Glide.with(this.context).load(this.items.get(position).getPath()).into(videoHolder.thumbnail);
            Glide.with(this.context).load(R.drawable.ic_icon_video_def).into(videoHolder.iconView);
            videoHolder.durationPane.setVisibility(View.VISIBLE);
            videoHolder.sizeView.setText(this.formatSize((new File(this.items.get(position).getPath())).length()));
            videoHolder.nameView.setText(this.items.get(position).getName());
            // getDuration must be non-null for video and audio entries, since longValue is called
            // on it without a check.
            videoHolder.durationView.setText(this.formatDuration(this.items.get(position).getDuration().longValue()));
        } else if(Objects.requireNonNull(this.items.get(position).getMimeType()).contains("audio")) {
            RecentAdapter.RecentHolder audioHolder = (RecentAdapter.RecentHolder)holder;
            Glide.with(this.context).load(this.items.get(position).getPath()).into(audioHolder.thumbnail);
            Glide.with(this.context).load(R.drawable.ic_icon_music_def).into(audioHolder.iconView);
            audioHolder.durationPane.setVisibility(View.VISIBLE);
            audioHolder.sizeView.setText(this.formatSize((new File(this.items.get(position).getPath())).length()));
            audioHolder.nameView.setText(this.items.get(position).getName());
            audioHolder.durationView.setText(this.formatDuration(this.items.get(position).getDuration().longValue()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is not read here. A null-entry row therefore shows the layout's inflated
        // defaults, because its holders sit in their own pool and onBindViewHolder returns before
        // touching them.
        return new RecentAdapter.RecentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_holder_item, parent, false));
    }

    /**
     * Replaces any earlier listener. Passing null turns tap handling off, since onClick checks for
     * null.
     */
    public void setOnItemClickListener(RecentAdapter.OnRecentItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}

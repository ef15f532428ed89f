/*
 * Shows APK entries in a RecyclerView, one grid cell per entry, with the entry's name, icon and a
 * readable size. onCreateViewHolder inflates the cell. onBindViewHolder fills it from the list
 * entry at that position, using formatFileSize and formatNumber for the size text. Each holder
 * passes taps to the listener set through setOnItemClickListener. The caller's list is stored by
 * reference, so changes the caller makes to it show up once RecyclerView is notified.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ApkInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ApkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public OnApkClickListener listener;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    ArrayList<ApkInfo> apks = new ArrayList();

    public final int viewTypeHeader = 0;
    public final int viewTypeItem = 1;

    public interface OnApkClickListener {
        /**
         * Receives the adapter position of the tapped cell and that cell's root view.
         */
        void onItemClick(int i, View view);
    }

    public ApkListAdapter(Context context, ArrayList<ApkInfo> arrayList) {
        this.context = context;
        this.apks = arrayList;
    }

    /**
     * Chooses the unit by powers of 1024 and divides by that unit. For example, 1536 gives "1.5
     * KB" and 1048576 gives "1 MB". Sizes under 1024, negative ones included, are shown as bytes.
     */
    public String formatFileSize(long size) {
        int compared = Long.compare(size, 1024L);
        if (compared < 0) {
            return formatNumber((double) size) + " byte";
        }
        if (compared >= 0 && size < 1048576L) {
            return formatNumber(size / 1024.0d) + " KB";
        }
        if (size >= 1048576L && size < 1073741824L) {
            return formatNumber(size / 1048576.0d) + " MB";
        }
        if (size >= 1073741824L && size < 1099511627776L) {
            return formatNumber(size / 1.073741824E09d) + " GB";
        }
        if (size >= 1099511627776L && size < 1125899906842624L) {
            return formatNumber((double) size / 1099511627776L) + " TB";
        }
        if (size >= 1125899906842624L && size < 1152921504606846976L) {
            return formatNumber((double) size / 1125899906842624L) + " PB";
        }
        if (size < 1152921504606846976L) {
            return "???";
        }
        // Only sizes of 2^60 bytes and above reach this line.
        return formatNumber((double) size / 1152921504606846976L) + " EB";
    }

    public String formatNumber(double d) {
        // Keeps at most one decimal digit, rounded half-even by DecimalFormat's default, and drops
        // a trailing zero. So 1.46 becomes "1.5" and 2.0 becomes "2". The decimal separator
        // follows the default locale.
        return new DecimalFormat("#.#").format(d);
    }

    public void setOnItemClickListener(OnApkClickListener onApkClickListener) {
        this.listener = onApkClickListener;
    }

    @Override
    public int getItemCount() {
        return this.apks.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Non-null entries report type 0, the only type onCreateViewHolder accepts. A null entry
        // reports 1, which makes onCreateViewHolder throw, so the list must not contain nulls.
        return this.apks.get(i) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder returns nothing but ApkViewHolder.
        ApkViewHolder apkViewHolder = (ApkViewHolder) holder;
        Uri.fromFile(new File(this.apks.get(i).getPath()));
        apkViewHolder.name.setText(this.apks.get(i).getName());
        apkViewHolder.size.setText(formatFileSize(this.apks.get(i).getSize()));
        apkViewHolder.cover.setImageDrawable(this.apks.get(i).getIcon());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only view type 0 gets a holder; any other type fails fast with the exception below.
        if (viewType == 0) {
            return new ApkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_grid_apk, viewGroup, false));
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public class ApkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView appTag;
        AppCompatImageView cover;
        AppCompatImageView coverBg;
        ConstraintLayout coverContent;
        AppCompatImageView durationIcon;
        ConstraintLayout durationPane;
        ConstraintLayout gridContent;
        AppCompatImageView favoriteImg;
        AppCompatImageView topTag;
        TextView duration;
        TextView name;
        CheckBox select;
        TextView size;

        public ApkViewHolder(View view) {
            super(view);
            this.gridContent = view.findViewById(R.id.grid_content);
            this.coverContent = view.findViewById(R.id.cover_content);
            this.cover = view.findViewById(R.id.cover);
            this.durationPane = view.findViewById(R.id.duration_pane);
            this.coverBg = view.findViewById(R.id.cover_bg);
            this.topTag = view.findViewById(R.id.top_tag);
            this.appTag = view.findViewById(R.id.app_tag);
            this.favoriteImg = view.findViewById(R.id.favorite_img);
            this.durationIcon = view.findViewById(R.id.duration_icon);
            this.duration = view.findViewById(R.id.duration);
            this.name = view.findViewById(R.id.name);
            this.size = view.findViewById(R.id.size);
            this.select = view.findViewById(R.id.select);
            // The whole cell is the click target; no child view gets its own listener here.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener is set. The position passed on can be
            // RecyclerView.NO_POSITION if the item was removed and the layout has not caught up
            // yet.
            if (ApkListAdapter.this.listener != null) {
                ApkListAdapter.this.listener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}

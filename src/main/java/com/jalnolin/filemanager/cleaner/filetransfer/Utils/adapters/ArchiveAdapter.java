/*
 * Shows archive files as list rows with the name, the day and month of the last change, the size
 * in KB or MB, and a checkbox. Rows read the caller's FileItem list by reference, so the caller
 * must notify the adapter after changing it. The checked state comes from the host activity's
 * selectedFiles only when the adapter was built with a FileTransferSelectActivity. With any other
 * activity, every box is left unchecked. A row tap reports its bound position to the
 * OnArchiveClickListener, if one was given.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ArchiveViewHolder> {
    /**
     * Besides being stored, this is type-checked in onBindViewHolder to decide whether a selection
     * list exists at all.
     */
    FragmentActivity context;
    ArrayList<FileItem> files;
    OnArchiveClickListener listener;

    public class ArchiveViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView coverView;
        AppCompatImageView appTagView;
        RelativeLayout infoZone;
        TextView sizeView;
        FrameLayout checkZone;
        CheckBox checkBox;
        ImageView checkHint;
        ConstraintLayout itemPane;
        TextView nameView;
        AppCompatImageView favoriteView;
        TextView dateView;

        public ArchiveViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.cover);
            this.appTagView = view.findViewById(R.id.app_tag);
            this.infoZone = view.findViewById(R.id.info_zone);
            this.sizeView = view.findViewById(R.id.file_size);
            this.checkZone = view.findViewById(R.id.check_zone);
            this.checkBox = view.findViewById(R.id.checkbox);
            this.checkHint = view.findViewById(R.id.check_hint);
            this.itemPane = view.findViewById(R.id.item_pane);
            this.nameView = view.findViewById(R.id.item_name);
            this.favoriteView = view.findViewById(R.id.favorite_img);
            this.dateView = view.findViewById(R.id.date);
            // Each row starts with the checkbox shown, the hint hidden and the default archive
            // icon. Binding never changes the icon, so all rows share it.
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkHint.setVisibility(View.GONE);
            this.coverView.setImageResource(R.drawable.ic_icon_archives_def);
        }
    }

    public interface OnArchiveClickListener {
        void onArchiveClick(int position);
    }

    public ArchiveAdapter(FragmentActivity context, ArrayList<FileItem> files, OnArchiveClickListener onArchiveClickListener) {
        this.context = context;
        this.files = files;
        this.listener = onArchiveClickListener;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    // Formats a byte count as KB or MB, rounded to at most two decimals
    public String formatSize(long bytes) {
        // Megabytes are computed first, and kilobytes are used when the value is under one MB. For
        // example, 1536 bytes gives 1.5KB and 5242880 bytes gives 5.0MB.
        double d = (double) bytes;
        double kiloBytes = d / 1024.0d;
        double value = kiloBytes / 1024.0d;
        String unit = "KB";
        if (value < 1.0d) {
            value = kiloBytes;
        } else {
            unit = "MB";
        }
        try {
            // Rounding can reach the next unit without switching to it: 1048575 bytes is 1023.999
            // KB, which formats as 1024 and shows as 1024.0KB. If the formatted text can't be
            // parsed back, as with a locale that writes a decimal comma, the unrounded value is
            // kept.
            value = Double.parseDouble(new DecimalFormat("##.##").format(value));
        } catch (Exception ignored) {
        }
        // The double prints through Double.toString, so whole values keep a trailing .0, and no
        // space separates the number from the unit.
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append(unit);
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(final ArchiveViewHolder archiveViewHolder, final int position) {
        // A file that does not exist reports length and lastModified as 0, so its row shows 0.0KB
        // and the epoch day.
        File file = new File(this.files.get(position).getPath());
        archiveViewHolder.nameView.setText(this.files.get(position).getName());
        archiveViewHolder.dateView.setText(new SimpleDateFormat("dd/MM").format(file.lastModified()));
        archiveViewHolder.sizeView.setText(formatSize(file.length()));
        List<String> list = null;
        // The selection list is looked up on every bind, so a row shows the current selection each
        // time it is rebound.
        if (this.context instanceof FileTransferSelectActivity) {
            list = ((FileTransferSelectActivity) this.context).selectedFiles;
        }
        if (list == null || !list.contains(this.files.get(position).getPath())) {
            archiveViewHolder.checkBox.setChecked(false);
        } else {
            archiveViewHolder.checkBox.setChecked(true);
        }
        // The listener gets the position captured at this bind, so it matches the list only until
        // items shift without a rebind.
        archiveViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ArchiveAdapter.this.listener != null) {
                    ArchiveAdapter.this.listener.onArchiveClick(position);
                }
            }
        });
    }

    @Override
    public ArchiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ArchiveViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false));
    }
}

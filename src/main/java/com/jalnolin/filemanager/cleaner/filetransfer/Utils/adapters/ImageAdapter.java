/*
 * Lists media items in a RecyclerView. Each row shows the file name and a size read from disk, a
 * Glide thumbnail loaded from the path, and a checkbox. The checkbox is set from the host
 * activity's selectedFiles on every bind, so the rows need rebinding after that set changes. Taps
 * are passed straight to the listener.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaStoreItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker's rows of images or videos: thumbnail, name, size, and a checkbox that mirrors the
 * host FileTransferSelectActivity's selectedFiles.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private final Context context;
    private final ArrayList<MediaStoreItem> items;
    /**
     * Called on every row tap without a null check, so it must be non-null.
     */
    private final ImageItemClickListener listener;

    public interface ImageItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImageAdapter(Context context, ArrayList<MediaStoreItem> items, ImageItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.video_holder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        String path = items.get(position).getPath();
        holder.name.setText(new File(path).getName());
        // File.length() is in bytes and the division truncates, so formatFileSize receives whole
        // kilobytes. For example, 2,500 bytes becomes 2, and a missing file gives 0.
        holder.size.setText(FileAdapter.formatFileSize(new File(path).length() / 1024));
        Glide.with(context).load(path).into(holder.icon);
        // Any context that is not a FileTransferSelectActivity leaves every box unchecked.
        holder.checkBox.setChecked(context instanceof FileTransferSelectActivity
                && ((FileTransferSelectActivity) context).selectedFiles.contains(path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value from this bind, so it is only right while rows are rebound
                // after each list change.
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final CheckBox checkBox;

        ImageViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon_main);
            name = view.findViewById(R.id.name);
            size = view.findViewById(R.id.size);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }
}

/*
 * RecyclerView adapter that lists files from FileItem entries. Each bind builds a File from the
 * item's path and shows its name, a type icon, its size and its last-modified time. A tap on a row
 * goes from StorageViewHolder.onClick to the listener set with setOnItemClickListener, along with
 * the row's adapter position.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May stay null; onClick checks for that before calling it.
     */
    public OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
    ArrayList<FileItem> items = new ArrayList<>();
    boolean selectionMode = false;
    Context context;

    public StorageAdapter(Context context, ArrayList<FileItem> list) {
        this.context = context;
        // The caller's list replaces the field's initial empty list and is kept by reference, so
        // changes to it need notify calls.
        items = list;
    }

    public void setOnItemClickListener(OnItemClickListener listner) {
        this.listener = listner;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        StorageViewHolder holder = (StorageViewHolder) viewHolder;
        FileItem item = items.get(i);
        File file = new File(item.getPath());
        // The item's name is overwritten on each bind with the last path segment, so it always
        // matches the file name shown.
        item.setName(file.getName());
        holder.itemNameText.setText(item.getName());
        String type_file = MimeUtils.getFileType(file.getName());
        // An item with a null mime type gets the generic documents icon. Otherwise the icon
        // follows the kind returned by MimeUtils.getFileType, compared ignoring case. "pdf",
        // "word", "ppt" and "txt" each get their own icon, and any other result falls back to the
        // generic one.
        if (item.getMimeType() != null) {
            if (type_file.equalsIgnoreCase("pdf")) {
                holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_pdf_def));
            } else if (type_file.equalsIgnoreCase("word")) {
                holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_word_def));
            } else if (type_file.equalsIgnoreCase("ppt")) {
                holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_ppt_def));
            } else if (type_file.equalsIgnoreCase("txt")) {
                holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_txt_def));
            } else {
                holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_app_documents));
            }
        } else {
            holder.coverView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_app_documents));
        }
        // File.length() and File.lastModified() both return 0 for a missing file, so such a row
        // shows a zero size and the epoch time.
        holder.percentText.setText(Formatter.formatShortFileSize(context,file.length()));
        // The size goes in percentText and the date in fileSizeText. A new SimpleDateFormat in the
        // default locale is made for each bind.
        holder.fileSizeText.setText(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(file.lastModified()));
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new StorageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_list, viewGroup, false));
    }
    public class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView appTagView;
        ConstraintLayout infoZone;
        AppCompatImageView coverView;
        TextView percentText;
        FrameLayout checkZone;
        ConstraintLayout itemPane;
        TextView itemNameText;
        ImageView favoriteView;
        TextView fileSizeText;
        TextView dirItemsText;
        ImageView checkHintView;
        CheckBox checkBox;
        public StorageViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover);
            appTagView = itemView.findViewById(R.id.app_tag);
            infoZone = itemView.findViewById(R.id.info_zone);
            percentText = itemView.findViewById(R.id.percent);
            checkZone = itemView.findViewById(R.id.check_zone);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkHintView = itemView.findViewById(R.id.check_hint);
            itemPane = itemView.findViewById(R.id.item_pane);
            itemNameText = itemView.findViewById(R.id.item_name);
            favoriteView = itemView.findViewById(R.id.favorite_img);
            fileSizeText = itemView.findViewById(R.id.file_size);
            dirItemsText = itemView.findViewById(R.id.dir_items);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed, so the listener should check it before indexing items.
            if(listener != null)
                listener.onItemClick(getAdapterPosition(), view);
        }
    }
}

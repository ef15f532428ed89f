/*
 * Lists files in a RecyclerView, one row for each FileItem in a list the caller supplies and the
 * adapter keeps by reference. Every bind reads the file at the item's path for its name, length
 * and modification time. It also picks an icon from the name's extension and fills in the row. A
 * tap on a row goes to the listener registered through setOnItemClickListener, along with the
 * row's adapter position.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OnFileClickListener itemClickListener;

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    ArrayList<FileItem> files = new ArrayList();

    public interface OnFileClickListener {
        /**
         * Receives the adapter position of the tapped row and that row's root view.
         */
        void onItemClick(int i, View view);
    }

    public FileListAdapter(Context context, ArrayList<FileItem> arrayList) {
        this.context = context;
        this.files = arrayList;
    }

    public void setOnItemClickListener(OnFileClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        FileItem fileItem = this.files.get(i);
        File file = new File(fileItem.getPath());
        // Binding writes back into the model: the item's name is overwritten with the last segment
        // of its path. Any name set earlier is lost once the row has been shown.
        fileItem.setName(file.getName());
        fileViewHolder.itemName.setText(fileItem.getName());
        // getFileType works from the file name alone. Below, its result is compared
        // case-insensitively against pdf, word, ppt and txt.
        String fileType = MimeUtils.getFileType(file.getName());
        // The type-specific icon is used only when the item has a type. Even then, the icon comes
        // from the extension in the file name, through MimeUtils, not from getMimeType(). Unknown
        // kinds get the generic documents icon.
        if (fileItem.getMimeType() != null) {
            if (fileType.equalsIgnoreCase("pdf")) {
                fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_pdf_def));
            } else if (fileType.equalsIgnoreCase("word")) {
                fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_word_def));
            } else if (fileType.equalsIgnoreCase("ppt")) {
                fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_ppt_def));
            } else if (fileType.equalsIgnoreCase("txt")) {
                fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_txt_def));
            } else {
                fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_app_documents));
            }
        } else {
            fileViewHolder.cover.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_icon_app_documents));
        }
        // The view named percent gets the file's size, shortened by Android's Formatter.
        // File.length() returns 0 for a missing file, so a stale path shows a zero size instead of
        // failing.
        fileViewHolder.percent.setText(Formatter.formatShortFileSize(this.context, file.length()));
        // The view named fileSize gets the modification time, formatted in the device's default
        // locale and time zone. A missing file reports lastModified as 0, which shows as the start
        // of the epoch. A new SimpleDateFormat is created for each bind.
        fileViewHolder.fileSize.setText(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(Long.valueOf(file.lastModified())));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is only one row layout, so the view type argument is ignored.
        return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_list, viewGroup, false));
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView appTag;
        AppCompatImageView cover;
        CheckBox checkBox;
        FrameLayout checkZone;
        ImageView checkHint;
        ConstraintLayout infoZone;
        ConstraintLayout itemPane;
        TextView itemName;
        ImageView favoriteImg;
        TextView dirItems;
        TextView fileSize;
        TextView percent;

        public FileViewHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.cover);
            this.appTag = view.findViewById(R.id.app_tag);
            this.infoZone = view.findViewById(R.id.info_zone);
            this.percent = view.findViewById(R.id.percent);
            this.checkZone = view.findViewById(R.id.check_zone);
            this.checkBox = view.findViewById(R.id.checkbox);
            this.checkHint = view.findViewById(R.id.check_hint);
            this.itemPane = view.findViewById(R.id.item_pane);
            this.itemName = view.findViewById(R.id.item_name);
            this.favoriteImg = view.findViewById(R.id.favorite_img);
            this.fileSize = view.findViewById(R.id.file_size);
            this.dirItems = view.findViewById(R.id.dir_items);
            // The whole row is the click target; the checkbox and other child views get no
            // listener here.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener is set. The position passed on can be
            // RecyclerView.NO_POSITION if the row was removed and the layout has not caught up
            // yet.
            if (FileListAdapter.this.itemClickListener != null) {
                FileListAdapter.this.itemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}

/*
 * Shows storage files as rows with a type icon, a short size and the full modified time. A null
 * list entry gets view type 2 and binds nothing, while real entries get type 1 or 0 depending on
 * gridMode. onCreateViewHolder inflates the same row layout for every type, so the type only
 * affects how views are recycled. Taps go from the row view to the holder's onClick and then to
 * the item click listener, with the adapter position at the time of the tap. Binding also writes
 * each file's name, taken from its path, back into the FileItem.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class GridStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is public and can also be set through setOnItemClickListener. When it is null,
     * taps do nothing.
     */
    public OnGridItemClickListener itemClickListener;

    public OnGridItemLongClickListener longClickListener;
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference.
     */
    ArrayList<FileItem> files = new ArrayList<>();
    /**
     * This stays false unless it is set elsewhere, so non-null rows get view type 0.
     */
    boolean gridMode = false;

    public GridStorageAdapter(Context context, ArrayList<FileItem> files) {
        this.context = context;
        this.files = files;
    }
    public void setOnItemClickListener(OnGridItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnGridItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView appTagView;
        CheckBox checkBox;
        FrameLayout checkZone;

        AppCompatImageView coverView;
        TextView dirItemsView;
        ImageView favoriteView;
        ConstraintLayout infoZone;
        ConstraintLayout itemPane;
        TextView nameView;
        TextView percentView;
        TextView sizeView;
        ImageView checkHint;

        public GridItemViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.cover);
            this.appTagView = view.findViewById(R.id.app_tag);
            this.infoZone = view.findViewById(R.id.info_zone);
            this.percentView = view.findViewById(R.id.percent);
            this.checkZone = view.findViewById(R.id.check_zone);
            this.checkBox = view.findViewById(R.id.checkbox);
            this.checkHint = view.findViewById(R.id.check_hint);
            this.itemPane = view.findViewById(R.id.item_pane);
            this.nameView = view.findViewById(R.id.item_name);
            this.favoriteView = view.findViewById(R.id.favorite_img);
            this.sizeView = view.findViewById(R.id.file_size);
            this.dirItemsView = view.findViewById(R.id.dir_items);
            // The holder handles clicks for the whole row.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (GridStorageAdapter.this.itemClickListener != null) {
                // getAdapterPosition is read when the tap happens, so it follows inserts and
                // removals. It is -1 (NO_POSITION) if the item was just removed.
                GridStorageAdapter.this.itemClickListener.onItemClick(getAdapterPosition(), view);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.files.get(position) == null) {
            return 2;
        }
        return this.gridMode ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates GridItemViewHolder.
        GridItemViewHolder storageItemViewHolder = (GridItemViewHolder) viewHolder;
        FileItem fileItem = this.files.get(position);
        // A null entry (type 2) has nothing to show.
        if (fileItem == null) return;
        File file = new File(fileItem.getPath());
        // The stored name is replaced by the last part of the path, so /sdcard/Docs/a.pdf becomes
        // a.pdf.
        fileItem.setName(file.getName());
        storageItemViewHolder.nameView.setText(fileItem.getName());
        String fileType = MimeUtils.getFileType(file.getName());
        String thumbnail = fileItem.getMimeType();

        // Known document types get their own icon, everything else the generic one
        int drawableResource = R.drawable.ic_icon_app_documents;
        // The file-type string picks the icon only when the item has a MIME type. With a null MIME
        // type, even a pdf keeps the generic icon.
        if (thumbnail != null) {
            if (fileType.equalsIgnoreCase("pdf")) {
                drawableResource = R.drawable.ic_icon_pdf_def;
            } else if (fileType.equalsIgnoreCase("word")) {
                drawableResource = R.drawable.ic_icon_word_def;
            } else if (fileType.equalsIgnoreCase("ppt")) {
                drawableResource = R.drawable.ic_icon_ppt_def;
            } else if (fileType.equalsIgnoreCase("txt")) {
                drawableResource = R.drawable.ic_icon_txt_def;
            }
        }

        Drawable drawable2 = context.getResources().getDrawable(drawableResource);
        storageItemViewHolder.coverView.setImageDrawable(drawable2);
        // The percent view holds the short size, and the file_size view holds the date.
        storageItemViewHolder.percentView.setText(Formatter.formatShortFileSize(context, file.length()));
        // The pattern gives an abbreviated month name, the day, a four-digit year and 24-hour
        // time, in the default locale.
        storageItemViewHolder.sizeView.setText(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(file.lastModified()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The same layout is inflated whatever the viewType is.
        return new GridItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_list, viewGroup, false));
    }

    public interface OnGridItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnGridItemLongClickListener {
    }
}

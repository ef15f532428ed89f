/*
 * Renders FileItem entries as document rows. Each bind builds a File from the item's path, renames
 * the item from it, picks an icon by extension, and shows size and modification time read from
 * disk. Clicks go from the holder to an optional OnItemClickListener, with the holder's current
 * adapter position. The list is held by reference, so whoever changes it must notify the adapter.
 * OnItemSelectListener is stored but declares no methods.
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

/**
 * Adapter that shows every item as a list row with a document-type icon, the file size and the
 * modification time.
 */
public class DocumentListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Replaced by the constructor argument, so this empty list never outlives construction.
     */
    ArrayList<FileItem> files = new ArrayList<>();
    /**
     * Nothing in this class sets it to true, so every non-null entry reports type 0.
     */
    boolean isGrid = false;
    /**
     * Public, and also settable through setOnItemClickListener. The holder reads it at click time,
     * so a listener set after binding still receives clicks.
     */
    public OnItemClickListener onItemClickListener;
    public OnItemSelectListener optionListener;

    /**
     * Keeps the caller's list itself, not a copy, so items added or removed outside show up after
     * a notify call.
     */
    public DocumentListAdapter (Context context, ArrayList<FileItem> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemClickListener) {
        this.optionListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1 from isGrid, or 2 for a null entry. onCreateViewHolder inflates the same
        // row for every type.
        if (files.get(position) == null) {
            return 2;
        }
        else {
            return (isGrid) ? 1 : 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view type is created as a FileListViewHolder, so this cast holds at every
        // position.
        FileListViewHolder vh = (FileListViewHolder) holder;

        FileItem fileItem = files.get(position);
        // A null entry (type 2) has nothing to show.
        if (fileItem == null) return;
        // On each bind, the item's stored name is replaced with the last segment of its path, so
        // the row always shows the name taken from the path.
        File file = new File(fileItem.getPath());
        fileItem.setName(file.getName());

        // The name comes from the path just written, so a path ending in "/a/Report.pdf" shows
        // "Report.pdf".
        vh.nameText.setText(fileItem.getName());

        // The icon is chosen by extension. getMimeType() only decides whether the extension is
        // consulted, and a null type always gets the generic documents icon.
        String extension = MimeUtils.getExtension(file.getName());

        String type = fileItem.getMimeType();
        if (type != null) {
            // Extensions are compared ignoring case, so "Report.PDF" also gets the PDF icon. Any
            // extension not listed gets the generic documents icon.
            if (extension.equalsIgnoreCase("pdf"))
                vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_pdf_def));
            else if (extension.equalsIgnoreCase("word"))
                vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_word_def));
            else if (extension.equalsIgnoreCase("ppt"))
                vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_ppt_def));
            else if (extension.equalsIgnoreCase("txt"))
                vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_txt_def));
            else
                vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_app_documents));
        }
        else vh.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_icon_app_documents));

        // percentText holds the file size in the platform's short size format, and sizeText holds
        // the modification time as short month name, day, year and 24-hour time. A missing file
        // gives a length of 0 and a lastModified of 0.
        vh.percentText.setText(Formatter.formatShortFileSize(context, file.length()));
        // A new formatter is built on each bind, in the default locale and time zone. A
        // lastModified of 0 therefore shows the epoch in that zone.
        vh.sizeText.setText(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(file.lastModified()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same row layout is used for every view type.
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_storage_list, parent, false);
        // The holder registers its click listener in its constructor, so binding never has to
        // attach one.
        return new FileListViewHolder(view);
    }

    /**
     * Only plain clicks are handled, and they are ignored while no listener is set.
     */
    public class FileListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout itemPane, infoZone;
        AppCompatImageView icon, appTag;
        TextView nameText, percentText, sizeText, itemCountText;
        ImageView favoriteImg;
        FrameLayout checkZone;
        CheckBox checkBox;
        ImageView checkHint;

        public FileListViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every later bind.
            icon = (AppCompatImageView) itemView.findViewById(R.id.cover);
            appTag = (AppCompatImageView) itemView.findViewById(R.id.app_tag);

            infoZone = (ConstraintLayout) itemView.findViewById(R.id.info_zone);
            percentText = (TextView) itemView.findViewById(R.id.percent);

            sizeText = (TextView) itemView.findViewById(R.id.file_size);
            itemCountText = (TextView) itemView.findViewById(R.id.dir_items);

            checkZone = (FrameLayout) itemView.findViewById(R.id.check_zone);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkHint = (ImageView) itemView.findViewById(R.id.check_hint);

            itemPane = (ConstraintLayout) itemView.findViewById(R.id.item_pane);

            nameText = (TextView) itemView.findViewById(R.id.item_name);
            favoriteImg = (ImageView) itemView.findViewById(R.id.favorite_img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending; the listener receives that value unchanged.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    /**
     * Receives the adapter position first and then the clicked row view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Declares no methods, so setOnItemSelectListener only stores a reference.
     */
    public interface OnItemSelectListener {
    }
}

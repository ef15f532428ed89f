/*
 * Binds BrowserItem entries to list rows or grid cells. At bind time it reads each item's path
 * from disk for the date, the folder test and the entry count. Both layouts choose icons in one
 * fixed order: archive and office types by whole string, then APK, then a pdf extension, then
 * substring matches for video, image and audio, and finally an unknown icon. Selection mode,
 * selection and favourite state come from the item. The holders pass clicks and long presses to
 * the adapter's listeners by position.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BrowserItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter that draws each entry as a list row or as a grid cell, chosen by isGrid at construction.
 * Icons come from the item's MIME type, APK icons are read from the archive itself, and media
 * previews are loaded through Glide.
 */
public class FileBrowserAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int viewTypeCount = 2;
    String extension;
    Context context;
    /**
     * Replaced by the constructor's list and held by reference, so whoever changes that list must
     * call a notify method afterwards.
     */
    ArrayList<BrowserItem> files = new ArrayList<>();
    /**
     * Set only in the constructor. Switching between list and grid therefore needs a new adapter,
     * because cached holders belong to the other type.
     */
    boolean isGrid = false;
    /**
     * Both listener fields are public and also have setters. The holders read them when the event
     * happens, not at bind time.
     */
    public FileClickListener onItemClickListener;
    public FileLongClickListener onItemLongClickListener;

    public FileBrowserAdapter(Context context, ArrayList<BrowserItem> files, boolean isGrid) {
        this.context = context;
        this.files = files;
        // The layout choice is fixed here, before the first getItemViewType call.
        this.isGrid = isGrid;
    }

    // Number of entries in the directory, 0 if it can't be listed
    private int countItems(String filepath) {
        File f = new File(filepath);

        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // counts as 0.
        File[] dirs = f.listFiles();

        if (dirs != null) {
            // Counts files, subfolders and hidden entries alike, without recursing: two files and
            // one subfolder give 3.
            return dirs.length;
        } else {
            return 0;
        }
    }

    /**
     * May be set before or after binding, since holders read the field at click time.
     */
    public void setOnItemClickListener(FileClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(FileLongClickListener onItemClickListener) {
        this.onItemLongClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // files must be non-null; its size is read directly.
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a list row and 1 is a grid cell. A null entry gets 2. isGrid is set in the
        // constructor, so every non-null entry shares one type.
        if (files.get(position) == null) {
            return 2;
        } else {
            return (isGrid) ? 1 : 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only type 0 binds as a list row. Every other type is cast to the grid holder, which
        // matches what onCreateViewHolder creates; a null entry (type 2) stays an empty cell.
        if (getItemViewType(position) == 2) return;
        // Calls getItemViewType again on the same entry, so it agrees with the type this holder
        // was created for.
        if(getItemViewType(position) == 0 ) {
            ListViewHolder vh = (ListViewHolder) holder;
            // The row shows the item's stored name, not a name taken from its path.
            vh.nameText.setText(files.get(position).getName());

            // lastModified() and isDirectory() read the file system on each bind. A missing file
            // gives 0 and false, so it formats the epoch and is treated as a file.
            File file = new File(files.get(position).getPath());

            // Two-digit month and day with no year.
            vh.dateText.setText(new SimpleDateFormat("MM/dd").format(file.lastModified()));
            // file2 has the same path as file. The extension taken from it is kept in a field, but
            // it is only read later in this same call, for the pdf test.
            File file2 = new File(files.get(position).getPath());

            // get the file extension
            extension = MimeUtils.getExtension(file2.getName());

            vh.checkBox.setVisibility(View.GONE);
            vh.checkHint.setVisibility(View.VISIBLE);
            // Both branches set the checkbox and the hint together, so a recycled row never keeps
            // the previous item's state. The checkbox shows only when the item is checkable.
            if (files.get(position).isSelectionMode()) {
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.checkHint.setVisibility(View.GONE);
                // The checkbox only mirrors isSelected; this adapter attaches no listener to it.
                vh.checkBox.setChecked(files.get(position).isSelected());
            } else {
                vh.checkBox.setVisibility(View.GONE);
                vh.checkHint.setVisibility(View.VISIBLE);
            }

            // Only isFavourite decides here, because the selected and unselected branches both
            // show the favorite image.
            if (!files.get(position).isFavourite()) {
                vh.favoriteImg.setVisibility(View.GONE);
            } else {
                if (files.get(position).isSelected()) {
                    vh.favoriteImg.setVisibility(View.VISIBLE);
                } else {
                    vh.favoriteImg.setVisibility(View.VISIBLE);
                }
            }

            // Files get an icon by type and an empty size text. Directories show an entry count
            // instead.
            if (!file.isDirectory()) {
                // Clearing the size text keeps a recycled folder row's entry count from showing on
                // a file.
                vh.sizeText.setText("");
                // The comparisons below accept both full MIME strings and bare extensions such as
                // "pptx".
                String mimeType = files.get(position).getMimeType();

                // Order matters. Whole-string matches (case ignored) run first, then the pdf test,
                // and only then the substring tests. A value such as "application/zip" therefore
                // never reaches the video, image or audio checks.
                if(mimeType!=null) {
                    // "application/zip" or "APPLICATION/RAR" gets the archive icon, because case
                    // is ignored.
                    if (mimeType.equalsIgnoreCase("application/zip") || mimeType.equalsIgnoreCase("application/rar")) {
                        vh.icon.setImageResource(R.drawable.ic_icon_archives_def);

                    } else if (mimeType.equalsIgnoreCase("ppt") || mimeType.equalsIgnoreCase("pptx")) {
                        vh.icon.setImageResource(R.drawable.ic_icon_ppt_def);
                    } else if (mimeType.equalsIgnoreCase("xls") || mimeType.equalsIgnoreCase("xlsx")) {
                        vh.icon.setImageResource(R.drawable.ic_icon_excel_def);

                    } else if (mimeType.equalsIgnoreCase("doc") || mimeType.equalsIgnoreCase("docx")) {
                        vh.icon.setImageResource(R.drawable.ic_icon_word_def);
                    } else if (mimeType.equalsIgnoreCase("txt")) {
                        vh.icon.setImageResource(R.drawable.ic_icon_txt_def);
                    } else if (mimeType.equalsIgnoreCase("application/vnd.android.package-archive")) {
                        // The APK is parsed with flags 0 only to get its icon. If it cannot be
                        // parsed or has no application info, the generic APK icon is used.
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(files.get(position).getPath(), 0);

                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            if (appInfo != null) {
                                // loadIcon falls back to the default application icon when the
                                // archive declares none.
                                vh.icon.setImageDrawable(appInfo.loadIcon(pm));
                            } else {
                                vh.icon.setImageResource(R.drawable.ic_icon_apk_def);
                            }
                        } else {
                            vh.icon.setImageResource(R.drawable.ic_icon_apk_def);
                        }
                    } else if (extension.equalsIgnoreCase("pdf")) {
                        // Reached only when the type matched none of the whole-string tests above,
                        // so "x.pdf" stored with type "application/zip" gets the archive icon
                        // instead.
                        vh.icon.setImageResource(R.drawable.ic_icon_pdf_def);
                    } else {

                        // Glide loads the preview from the file itself into the row icon.
                        if (mimeType.contains("video")) {
                            // contains is case-sensitive, unlike the tests above: "video/mp4"
                            // matches, but "VIDEO/MP4" falls through to the unknown icon. The
                            // placeholder shows until Glide delivers the decoded file.
                            com.bumptech.glide.Glide.with(context).load(file)
                                    .placeholder(R.drawable.ic_icon_video_def).into(vh.icon);
                        }
                        else if (mimeType.contains("image")) {
                            // Tested after video, so a type string containing both words takes the
                            // video branch.
                            com.bumptech.glide.Glide.with(context).load(file)
                                    .placeholder(R.drawable.ic_icon_image_def).into(vh.icon);
                        }
                        else if (mimeType.contains("audio")) {
                            // Audio files are handed to Glide like the other media, with the music
                            // icon as the placeholder.
                            com.bumptech.glide.Glide.with(context).load(file)
                                    .placeholder(R.drawable.ic_icon_music_def).into(vh.icon);
                        }
                        else vh.icon.setImageResource(R.drawable.ic_icon_unknow);
                    }
                }
                else vh.icon.setImageResource(R.drawable.ic_icon_unknow);
            }
            else {
                // The directory is listed on every bind of its row. Three entries show as "3
                // item", and a directory that cannot be listed shows "0 item".
                int itemCount = countItems(file2.getPath());

                vh.sizeText.setText(itemCount+" item");

                // Folders get the folder icon whatever their mimeType holds.
                vh.icon.setImageResource(R.drawable.ic_icon_folder);
            }
        }
        else {
            // Grid cells have no date, size or check hint. They draw a cover image over a
            // background view.
            GridViewHolder vh = (GridViewHolder) holder;

            // Same name source as the list row: the item's stored name.
            vh.nameText.setText(files.get(position).getName());

            // Unlike the list row, one File serves the extension, the folder test and the Glide
            // loads.
            File file = new File(files.get(position).getPath());

            extension = MimeUtils.getExtension(file.getName());

            // Checkbox visibility and state are set on every bind, so recycled cells stay in step
            // with their item.
            if (files.get(position).isSelectionMode()) {
                vh.checkBox.setVisibility(View.VISIBLE);
                // The checkbox mirrors isSelected only; no listener is attached to it here.
                vh.checkBox.setChecked(files.get(position).isSelected());
            }
            else {
                vh.checkBox.setVisibility(View.GONE);
            }

            // As in the list row, isSelected does not change the outcome.
            if (files.get(position).isFavourite()) {
                if (files.get(position).isSelected()) {
                    vh.favoriteImg.setVisibility(View.VISIBLE);
                }
                else {
                    vh.favoriteImg.setVisibility(View.VISIBLE);
                }
            }
            else {
                vh.favoriteImg.setVisibility(View.GONE);
            }

            // Same type order as the list row. For media, cover gets the type icon and the file
            // itself is loaded into coverBg behind it; any other cell clears coverBg.
            com.bumptech.glide.Glide.with(context).clear(vh.coverBg);
            if (!file.isDirectory()) {
                    String mimeType = files.get(position).getMimeType();
                    if(mimeType!=null) {
                        if (mimeType.equalsIgnoreCase("application/zip") || mimeType.equalsIgnoreCase("application/rar")) {
                            // Non-media types change only cover, so coverBg stays empty after the
                            // clear above.
                            vh.cover.setImageResource(R.drawable.ic_icon_archives_def);
                        }
                        else if (mimeType.equalsIgnoreCase("ppt") || mimeType.equalsIgnoreCase("pptx")) {
                            vh.cover.setImageResource(R.drawable.ic_icon_ppt_def);
                        }
                        else if (mimeType.equalsIgnoreCase("xls") || mimeType.equalsIgnoreCase("xlsx")) {
                            vh.cover.setImageResource(R.drawable.ic_icon_excel_def);
                        }
                        else if (mimeType.equalsIgnoreCase("doc") || mimeType.equalsIgnoreCase("docx")) {
                            vh.cover.setImageResource(R.drawable.ic_icon_word_def);
                        }
                        else if (mimeType.equalsIgnoreCase("txt")) {
                            vh.cover.setImageResource(R.drawable.ic_icon_txt_def);
                        }
                        else if (mimeType.equalsIgnoreCase("application/vnd.android.package-archive")) {
                            PackageManager pm = context.getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(files.get(position).getPath(), 0);

                            if (packageInfo != null) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                if (appInfo != null) {
                                    // The same APK parse as in the list row, repeated on every
                                    // bind of this cell.
                                    vh.cover.setImageDrawable(appInfo.loadIcon(pm));
                                }
                                else {
                                    vh.cover.setImageResource(R.drawable.ic_icon_apk_def);
                                }
                            }
                            else {
                                vh.cover.setImageResource(R.drawable.ic_icon_apk_def);
                            }
                        }
                        else if (extension.equalsIgnoreCase("pdf")) { //pdf
                            // Same order rule as the list row: the pdf test runs only after every
                            // whole-string type test has failed.
                            vh.cover.setImageResource(R.drawable.ic_icon_pdf_def);
                        }
                        else {
                            if (mimeType.contains("video")) {
                                vh.cover.setImageResource(R.drawable.ic_icon_video_def);

                                // The type icon goes into cover at once, while the file loads into
                                // coverBg; the layout decides how the two overlap.
                                com.bumptech.glide.Glide.with(context).load(file)
                                        .into(vh.coverBg);
                            }
                            else if (mimeType.contains("image")) {
                                vh.cover.setImageResource(R.drawable.ic_icon_image_def);

                                com.bumptech.glide.Glide.with(context).load(file)
                                        .into(vh.coverBg);
                            }
                            else if (mimeType.contains("audio")) {
                                vh.cover.setImageResource(R.drawable.ic_icon_music_def);

                                com.bumptech.glide.Glide.with(context).load(file)
                                        .into(vh.coverBg);
                            }
                            else
                                vh.cover.setImageResource(R.drawable.ic_icon_unknow);
                        }
                    }
                    else {
                        vh.cover.setImageResource(R.drawable.ic_icon_unknow);
                    }
                }
            else {
                // In the grid, folders show only the folder icon and no entry count is computed.
                vh.cover.setImageResource(R.drawable.ic_icon_folder);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the list row. Any other type, including 2, gets the grid cell.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new ListViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_storage_grid, parent, false);

            // A null entry (type 2) also gets a grid cell, even in list mode, and stays blank
            // because binding returns early for it.
            return new GridViewHolder(view);
        }
    }

    /**
     * Holder for a grid cell. It forwards clicks and long presses to the adapter's listeners.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ConstraintLayout icon, coverContent;
        AppCompatImageView cover, coverBg, topTag, appTag, favoriteImg, durationIcon;
        ConstraintLayout durationPane;
        TextView durationText;
        TextView nameText;
        CheckBox checkBox;

        public GridViewHolder(View itemView) {
            super(itemView);

            // The layout's grid_content container is held under the name icon. The image itself is
            // cover.
            icon = (ConstraintLayout) itemView.findViewById(R.id.grid_content);
            coverContent = (ConstraintLayout) itemView.findViewById(R.id.cover_content);
            // cover is the image the bind code sets, and coverBg is the view Glide loads previews
            // into and clears.
            cover = (AppCompatImageView) itemView.findViewById(R.id.cover);

            durationPane = (ConstraintLayout) itemView.findViewById(R.id.duration_pane);
            coverBg = (AppCompatImageView) itemView.findViewById(R.id.cover_bg);
            topTag = (AppCompatImageView) itemView.findViewById(R.id.top_tag);
            appTag = (AppCompatImageView) itemView.findViewById(R.id.app_tag);
            favoriteImg = (AppCompatImageView) itemView.findViewById(R.id.favorite_img);
            durationIcon = (AppCompatImageView) itemView.findViewById(R.id.duration_icon);
            // The duration views and tags are looked up but never set by this adapter, so they
            // keep what the layout gives them.
            durationText = (TextView) itemView.findViewById(R.id.duration);

            nameText = (TextView) itemView.findViewById(R.id.name);

            checkBox = (CheckBox) itemView.findViewById(R.id.select);

            // Both listeners are attached once per holder, so rebinding never stacks listeners.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // There is no null check here, so a click listener has to be set before a grid cell
            // can be clicked.
            onItemClickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Like onClick, this expects a long-click listener to be set before any grid cell is
            // long-pressed.
            onItemLongClickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    /**
     * Holder for a list row. Clicks are ignored while no listener is set, and long presses are
     * still consumed.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ConstraintLayout itemPane;
        AppCompatImageView icon, appTag;
        RelativeLayout infoZone;
        TextView nameText, sizeText, dateText;
        AppCompatImageView favoriteImg;
        FrameLayout checkZone;
        CheckBox checkBox;
        ImageView checkHint;

        public ListViewHolder(View itemView) {
            super(itemView);

            // In list rows, the image view with id cover serves as the icon.
            icon = (AppCompatImageView) itemView.findViewById(R.id.cover);
            appTag = (AppCompatImageView) itemView.findViewById(R.id.app_tag);

            infoZone = (RelativeLayout) itemView.findViewById(R.id.info_zone);

            // Shows a folder's entry count and stays blank for files.
            sizeText = (TextView) itemView.findViewById(R.id.file_size);

            checkZone = (FrameLayout) itemView.findViewById(R.id.check_zone);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkHint = (ImageView) itemView.findViewById(R.id.check_hint);

            itemPane = (ConstraintLayout) itemView.findViewById(R.id.item_pane);

            nameText = (TextView) itemView.findViewById(R.id.item_name);
            favoriteImg = (AppCompatImageView) itemView.findViewById(R.id.favorite_img);
            // Shows the last-modified month and day from the bind code.
            dateText = (TextView) itemView.findViewById(R.id.date);

            // Listeners are attached once here, so recycled rows reuse them.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending; the listener receives it as is.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null)
                onItemLongClickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }

    /**
     * Called with a position and the clicked item view.
     */
    public interface FileClickListener {
        /**
         * The position is the holder's adapter position at the moment of the click.
         */
        void onItemClick(int position, View v);
    }

    public interface FileLongClickListener {
        /**
         * Receives the position and the pressed view. The holder returns true afterwards, whatever
         * the listener does.
         */
        void onItemLongClick(int position, View v);
    }
}

/*
 * Shows APK entries in a RecyclerView, binding each ApkInfo's icon, readable size and name into an
 * inflated row. Tick state comes from the host activity's list of selected paths when the host is
 * a FileTransferSelectActivity. Row taps and the current item count go out through an
 * ApkActionListener. The static formatSize and format0 turn a byte count into a string with at
 * most one decimal and a power-of-1024 unit.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ApkInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ApkAdapter extends RecyclerView.Adapter<ApkAdapter.ApkViewHolder> {
    /**
     * Read only while binding, to reach the host's selected-path list.
     */
    AppCompatActivity activity;
    ApkActionListener listener;
    boolean selectable;
    /**
     * The caller's list reference is stored as given, not copied.
     */
    ArrayList<ApkInfo> apks;

    public ApkAdapter(AppCompatActivity activity, ArrayList<ApkInfo> apks, ApkActionListener listener, boolean selectable) {
        this.activity = activity;
        this.apks = apks;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public ApkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout with the item_storage_grid_apk.xml
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.item_storage_grid_apk, parent, false);

        // Return a new instance of the ViewHolder
        return new ApkViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ApkViewHolder holder, int position) {

        // Set the application icon
        holder.icon.setImageDrawable(apks.get(position).getIcon());

        // Set the file size and application name
        holder.sizeText.setText(formatSize(apks.get(position).getSize()));
        holder.nameText.setText(apks.get(position).getName());

        // The box is set in both branches because rows are recycled and would otherwise keep the
        // last item's tick. A tick needs a FileTransferSelectActivity host with a non-null list
        // containing this APK's path.
        ArrayList<String> selectedDirs;
        if (activity instanceof FileTransferSelectActivity
                && (selectedDirs = ((FileTransferSelectActivity) activity).selectedFiles) != null
                && selectedDirs.contains(apks.get(position).getPath())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The anonymous listener captures the position from this bind, and that index is what
        // onItemClick receives.
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(position, view);
                        }
                    }
                });

    }

    @Override
    public int getItemCount() {
        // A null or empty list returns zero without calling the listener. Otherwise each count
        // query also reports the size through onCountChanged.
        if (apks != null && apks.size() > 0) {

            listener.onCountChanged(apks.size());
            return apks.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Implemented by the host to receive row taps and count updates.
     */
    public interface ApkActionListener {
        void onItemClick(int position, View view);
        void onCountChanged(int count);
    }

    /**
     * Picks the largest power-of-1024 unit not above the value. For example, 500 gives "500 byte",
     * 1536 gives 1536/1024 = 1.5, "1.5 KB", and 1048576 gives "1 MB". Negative values land in the
     * byte branch because they compare below 1024.
     */
    public static String formatSize(long bytes) {
        int compared = Long.compare(bytes, 1024L);
        if (compared < 0) {
            return format0(bytes) + " byte";
        }
        if (compared >= 0 && bytes < (1024L * 1024L)) {
            return format0(bytes / 1024.0) + " KB";
        }
        if (bytes >= (1024L * 1024L) && bytes < (1024L * 1024L * 1024L)) {
            return format0(bytes / (1024.0 * 1024.0)) + " MB";
        }
        if (bytes >= (1024L * 1024L * 1024L) && bytes < (1024L * 1024L * 1024L * 1024L)) {
            return format0(bytes / (1024.0 * 1024.0 * 1024.0)) + " GB";
        }
        if (bytes >= (1024L * 1024L * 1024L * 1024L) && bytes < (1024L * 1024L * 1024L * 1024L * 1024L)) {
            // From TB upward the divisor is a long turned into a double, giving the same scaled
            // value as the literal divisions above.
            return format0((double) bytes / Long.valueOf(1024L * 1024L * 1024L * 1024L)) + " TB";
        }
        if (bytes >= (1024L * 1024L * 1024L * 1024L * 1024L) && bytes < (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) {
            return format0((double) bytes / Long.valueOf(1024L * 1024L * 1024L * 1024L * 1024L)) + " PB";
        }
        if (bytes < (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) {
            return "???";
        }
        return format0((double) bytes / Long.valueOf(1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) + " EB";
    }

    /**
     * The "#.#" pattern keeps at most one fraction digit and drops a trailing zero, so 2.0 prints
     * as "2" and 2.46 as "2.5". A new formatter is built on each call.
     */
    public static String format0(double res) {
        DecimalFormat decimalFormat2 = new DecimalFormat("#.#");
        return decimalFormat2.format(res);
    }

    class ApkViewHolder extends RecyclerView.ViewHolder {

        ApkActionListener listener;
        AppCompatImageView icon;
        TextView nameText, sizeText;
        CheckBox checkBox;
        /**
         * Finds the row's views by id and makes the checkbox visible for every row.
         */
        public ApkViewHolder(View itemView, ApkActionListener listener) {
            super(itemView);
            icon = itemView.findViewById(R.id.cover);
            nameText = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.size);
            checkBox = itemView.findViewById(R.id.select);

            this.listener = listener;
            checkBox.setVisibility(View.VISIBLE);
        }

    }
}

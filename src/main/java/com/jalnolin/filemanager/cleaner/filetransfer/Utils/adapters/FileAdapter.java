/*
 * Lists received files, and each row shows the name, the size and an action label chosen from the
 * file-name extension. onBindViewHolder reads the file's length from disk and formats it with
 * formatFileSize. It then walks a chain of extension checks: video, audio, document, image, apk,
 * and anything else as unknown. Each branch sets the small type icon, the duration pane and icon,
 * the main preview loaded with Glide, and the action text. A tap on the action label reports the
 * bind-time position to OnItemClickListener and then redraws the list.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ReceivedFileViewHolder> {
    OnItemClickListener clickListener;
    private Context context;
    private ArrayList<FileEntry> files;

    public FileAdapter(Context context, ArrayList<FileEntry> arrayList,OnItemClickListener onItemClickListener) {
        this.context = context;
        this.files = arrayList;
        this.clickListener = onItemClickListener;
    }


    /**
     * Expects a size already in kilobytes. The base-1024 logarithm picks the unit index, 0 for KB
     * through 3 for TB, and the value is divided by 1024 to that power and shown with at most one
     * decimal. E.g. 1536 gives log 1.06, index 1 and 1536/1024 = 1.5, so "1.5 MB"; 500 gives index
     * 0 and "500 KB". Zero or negative input returns "0" with no unit.
     */
    public static String formatFileSize(long j) {
        if (j <= 0) {
            return "0";
        }
        String[] strArr = {"KB", "MB", "GB", "TB"};
        double d = (double) j;
        int log10 = (int) (Math.log10(d) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(d / Math.pow(1024.0d, (double) log10)) + " " + strArr[log10];
    }

    @Override
    public void onBindViewHolder(ReceivedFileViewHolder receivedFileViewHolder,final int i) {
        receivedFileViewHolder.nameView.setText(files.get(i).getName());
        // Bytes are integer-divided by 1024 before formatting. A file under 1024 bytes, or a
        // missing file, whose length reads as 0, shows "0"; a 3,000-byte file gives 2 and "2 KB".
        long parseInt = Integer.parseInt(String.valueOf(new File(files.get(i).getPath()).length() / 1024));

        receivedFileViewHolder.sizeView.setText(formatFileSize(parseInt));
        String name = files.get(i).getName();
        // Starts as "Play", which video and audio rows keep; later branches replace it with
        // "View", "Open" or "Install".
        String str = "Play";
        // The groups are case-sensitive endsWith tests tried in order, so the first match wins,
        // and a name such as CLIP.MP4 falls through to the unknown branch.
        if (!name.endsWith(".mp4") && !files.get(i).getName().endsWith(".flv") && !files.get(i).getName().endsWith(".avi")) {
            if (!(files.get(i).getName().endsWith(".mp3") || files.get(i).getName().endsWith(".m4a"))) {
                if (!(files.get(i).getName().endsWith(".doc") || files.get(i).getName().endsWith(".docx") || files.get(i).getName().endsWith(".ppt") || files.get(i).getName().endsWith(".pptx") || files.get(i).getName().endsWith(".xls") || files.get(i).getName().endsWith(".xlsx") || files.get(i).getName().endsWith(".zip") || files.get(i).getName().endsWith(".rar") || files.get(i).getName().endsWith(".txt") || files.get(i).getName().endsWith(".pdf"))) {
                    String str2 = "Install";
                    str = "View";
                    // Images and unknown types get the label "View".
                    if (files.get(i).getName().endsWith(".png") || files.get(i).getName().endsWith(".jpg") || files.get(i).getName().endsWith(".jpeg") || files.get(i).getName().endsWith(".gif") || files.get(i).getName().endsWith(".bmp") || files.get(i).getName().endsWith(".webp")) {
                        receivedFileViewHolder.durationPane.setVisibility(View.GONE);
                        receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_image_def);
                        receivedFileViewHolder.durationIconView.setVisibility(View.GONE);
                        Glide.with(context).load(files.get(i).getPath()).into(receivedFileViewHolder.mainIconView);
                        receivedFileViewHolder.actionView.setText(str);
                    } else if (!files.get(i).getName().endsWith(".apk")) {
                        receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_unknow);
                        receivedFileViewHolder.durationIconView.setVisibility(View.GONE);
                        receivedFileViewHolder.durationPane.setVisibility(View.GONE);
                        Glide.with(context).load(files.get(i).getPath()).into(receivedFileViewHolder.mainIconView);
                        receivedFileViewHolder.actionView.setText(str);
                    } else {
                        receivedFileViewHolder.durationPane.setVisibility(View.GONE);
                        // A new Glide request on mainIconView replaces whatever an earlier bind of
                        // this recycled holder loaded there.
                        Glide.with(context).load("").into(receivedFileViewHolder.mainIconView);
                        receivedFileViewHolder.durationIconView.setVisibility(View.GONE);

                        // Uses the FileEntry's own icon when it has one, else the default apk
                        // drawable.
                        if (files.get(i).getIcon() != null) {
                            receivedFileViewHolder.iconView.setImageDrawable(files.get(i).getIcon());
                        } else {
                            receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_apk_def);
                        }
                        // Replaces the file name set at the top of the bind with the package name.
                        receivedFileViewHolder.nameView.setText(files.get(i).getPackageName());
                        // For an .apk, isInstalled() switches the label between "View" and
                        // "Install".
                        if (files.get(i).isInstalled()) {
                            receivedFileViewHolder.actionView.setText(str);
                        } else {
                            receivedFileViewHolder.actionView.setText(str2);
                        }

                    }

                } else {
                    // Office, archive, text and PDF names all share the documents icon and the
                    // label "Open"; the file itself is never read for a preview.
                    receivedFileViewHolder.durationPane.setVisibility(View.GONE);
                    receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_app_documents);
                    receivedFileViewHolder.durationIconView.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.ic_icon_app_documents).into(receivedFileViewHolder.mainIconView);
                    receivedFileViewHolder.actionView.setText("Open");
                }
            } else {
                // Audio rows show a fixed cover drawable instead of reading the file, plus the
                // small music icon.
                receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_music_def);
                receivedFileViewHolder.durationIconView.setImageResource(R.drawable.ic_icon_music_small);
                receivedFileViewHolder.durationIconView.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.audio_cover_def).into(receivedFileViewHolder.mainIconView);
                receivedFileViewHolder.actionView.setText(str);
            }
        } else {
            // Video rows are the only ones that set durationPane to VISIBLE, and their file path
            // goes to Glide for the preview.
            receivedFileViewHolder.durationPane.setVisibility(View.VISIBLE);
            receivedFileViewHolder.durationIconView.setImageResource(R.drawable.ic_icon_video_small);
            receivedFileViewHolder.durationIconView.setVisibility(View.VISIBLE);
            receivedFileViewHolder.iconView.setImageResource(R.drawable.ic_icon_video_def);
            Glide.with(context).load(files.get(i).getPath()).into(receivedFileViewHolder.mainIconView);
            receivedFileViewHolder.actionView.setText(str);
        }
        receivedFileViewHolder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener onItemClickListener = clickListener;
                // Nothing happens without a listener; with one, the whole list is redrawn after it
                // handles the bind-time position i.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(i,view);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public ReceivedFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReceivedFileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.receive_holder_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        ArrayList<FileEntry> arrayList = files;
        // A null list reports 0 rows, so onBindViewHolder is never called for it.
        if (arrayList == null || arrayList.size() <= 0) {
            return 0;
        }
        return files.size();
    }

    public interface OnItemClickListener {
        /**
         * Receives the row position and the tapped action label view.
         */
        void onItemClick(int i, View actionView);
    }


    public class ReceivedFileViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView iconView;
        TextView nameView, actionView, durationView;
        TextView sizeView;
        AppCompatImageView mainIconView;
        AppCompatImageView durationIconView;
        ConstraintLayout durationPane;

        public ReceivedFileViewHolder(View view) {
            super(view);
            this.iconView = (AppCompatImageView) view.findViewById(R.id.icon);
            this.mainIconView = (AppCompatImageView) view.findViewById(R.id.icon_main);
            this.durationIconView = (AppCompatImageView) view.findViewById(R.id.duration_icon);
            this.durationView = (TextView) view.findViewById(R.id.duration);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.sizeView = (TextView) view.findViewById(R.id.size);
            this.actionView = (TextView) view.findViewById(R.id.tv_view_file);
            this.durationPane = (ConstraintLayout) view.findViewById(R.id.duration_pane);
        }
    }
}

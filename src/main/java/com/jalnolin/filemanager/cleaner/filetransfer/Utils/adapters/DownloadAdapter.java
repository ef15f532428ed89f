/*
 * RecyclerView adapter that shows a list of PromoItem entries, each with a Glide-loaded thumbnail
 * and two text lines. Tapping a row opens the item's path with an ACTION_VIEW intent. Rows are
 * inflated from item_download in onCreateViewHolder and filled in onBindViewHolder, where the
 * click listener hands the bound position to openItem.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PromoItem;

import java.util.List;

public final class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    private Activity activity;

    /**
     * The caller's list is stored as is, so changes to it must be followed by the adapter's notify
     * calls for rows to refresh.
     */
    private List<PromoItem> items;


    private View inflatedView;


    private int toggleState = 0;

    private static final void openItem(DownloadAdapter downloadAdapter, int position, View view) {
        try {
            // The path string is parsed as a Uri. If no installed app handles the view intent,
            // ActivityNotFoundException is caught and the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadAdapter.getItems().get(position).getPath()));
            downloadAdapter.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }

    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final List<PromoItem> getItems() {
        return this.items;
    }

    public DownloadAdapter(Activity activity, List<PromoItem> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder downloadViewHolder, final int position) {
        // Glide.with(activity) ties the load to the activity's lifecycle. The image source is the
        // value of getDate(), the title is getType() and the subtitle is getMimeType().
        Glide.with(this.activity).load(this.items.get(position).getDate()).into(downloadViewHolder.getThumbView());
        downloadViewHolder.getNameView().setText(this.items.get(position).getType());
        downloadViewHolder.getDescriptionView().setText(this.items.get(position).getMimeType());
        this.toggleState = this.toggleState == 0 ? 1 : 0;


        // The position is captured at bind time, so a row that moves without being rebound opens
        // the item at its old index.
        downloadViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                openItem(DownloadAdapter.this, position, view);
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        this.inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download, viewGroup, false);
        View view = this.inflatedView;
        if (view == null) {
            throw new NullPointerException();
        }
        return new DownloadViewHolder(view);
    }

    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView nameView;
        private TextView descriptionView;

        public final ImageView getThumbView() {
            return this.thumbView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getDescriptionView() {
            return this.descriptionView;
        }

        public DownloadViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.img_thumb);
            this.nameView = view.findViewById(R.id.txt_app_name);
            this.descriptionView = view.findViewById(R.id.txt_description);
        }
    }
}

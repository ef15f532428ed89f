/*
 * Shows TransferInfo entries as cards. Each card has two images loaded with Glide from the entry's
 * progress and total values, text from its name and path, and an install button that opens the
 * entry's mimeType as a URI. onBindViewHolder also sizes the progress image from the itemWidth
 * given to the constructor.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TransferInfo;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {
    Activity activity;
    ArrayList<TransferInfo> items;
    int itemWidth;


    public class TrendingViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;
        ImageView logoView;
        TextView titleView;
        TextView installButton;
        ImageView viewsImage;

        public TrendingViewHolder(View view) {
            super(view);
            this.viewsImage = (ImageView) view.findViewById(R.id.img_views);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.descriptionView = (TextView) view.findViewById(R.id.app_description);
            this.logoView = (ImageView) view.findViewById(R.id.img_logo);
            this.installButton = (TextView) view.findViewById(R.id.install_app);
        }
    }

    /**
     * The FragmentActivity is kept as the context for Glide and for starting the viewer activity.
     */
    public TrendingAdapter(FragmentActivity activity, ArrayList<TransferInfo> items, int itemWidth)
    {
         this.activity = activity;
         this.items = items;
         this.itemWidth = itemWidth;
    }

    @Override
    public void onBindViewHolder(TrendingViewHolder viewHolder, final int position) {
        Glide.with(this.activity).load(items.get(position).progress).into(viewHolder.viewsImage);
        Glide.with(this.activity).load(items.get(position).total).into(viewHolder.logoView);
        int i = this.itemWidth;
        // Width is itemWidth and height is itemWidth × 1.4 / 3.5, that is 0.4 of the width,
        // truncated to int. E.g. 1000 gives 1000 by 400, and 333 gives 333 by 133.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (((double) i) * 1.0d), (int) ((((double) i) * 1.4d) / 3.5d));
        layoutParams.gravity = Gravity.CENTER;
        // Concatenating with "" makes a null name or path display as the text "null".
        viewHolder.titleView.setText("" + items.get(position).name);
        viewHolder.descriptionView.setText("" + items.get(position).path);
        viewHolder.viewsImage.setLayoutParams(layoutParams);
        viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The position is the one captured at bind time, and mimeType is parsed as the
                    // URI to view. If no app handles it, the ActivityNotFoundException is caught
                    // and the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).mimeType));
                    TrendingAdapter.this.activity.startActivity(intent);

                } catch (ActivityNotFoundException unused) {
                }
            }
        });
    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TrendingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trending, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}

/*
 * Pages through images at full screen, with one zoomable page per list entry. Each page loads its
 * image path through Glide. The image is limited to 900 by 900 pixels, fitted inside the view,
 * cached on disk, and shown with a placeholder until it arrives. A tap on the image goes to the
 * ImageToolbarListener given at construction.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ImageToolbarListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page inflates its own view. The view returned from instantiateItem is the object later
 * compared in isViewFromObject and removed in destroyItem.
 */
public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    List<ImageItem> images = new ArrayList<>();
    LayoutInflater inflater;
    boolean ready = false;
    ImageToolbarListener listener;

    public ImagePagerAdapter(Context context, List<ImageItem> imageList, ImageToolbarListener imageToolbarListener) {
        this.context = context;
        this.images = imageList;
        listener = imageToolbarListener;
        // The inflater is fetched once and reused for every page.
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The pager reads this count. The list is held by reference, so changes to it need
        // notifyDataSetChanged.
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        // A page matches only the exact view instance that instantiateItem returned for it.
        return v == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_full_screen_image,
                container, false);

        GestureImageView imageView =  itemView.findViewById(R.id.iv_display);
        // Zoom goes up to 6x, and a double tap zooms to 3x.
        imageView.getController().getSettings().setMaxZoom(6.0f).setMinZoom(0.0f).setDoubleTapZoom(3.0f);

        // DiskCacheStrategy.ALL keeps both the source data and the resized result, so paging back
        // can reuse them.
        Glide.with(context).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(900, 900).fitCenter()).load(images.get(position).getPath()).placeholder(ContextCompat.getDrawable(this.context, R.drawable.ic_image_placeholder)).into(imageView);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePagerAdapter.this.onImageTapped(view);
            }
        });
        // The page is added to the container here, and destroyItem is what takes it out again.
        container.addView(itemView);
        return itemView;
    }
    public void onImageTapped(View view) {
        // The listener is called without a null check, so one must be passed to the constructor.
        this.listener.OnImageToolbar(view);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of item_full_screen_image to be a RelativeLayout, since that
        // root is what instantiateItem returned.
        container.removeView((RelativeLayout) object);
    }
}

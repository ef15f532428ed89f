package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.b_2;
import androidx.viewpager.widget.a;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.r.f_2;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ImageToolbarListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page inflates its own view. The view returned from h is the object later compared in i and
 * removed in a.
 */
public class ImagePagerAdapter extends a {
    Context context;
    List<ImageItem> images = new ArrayList<>();
    LayoutInflater inflater;
    boolean ready = false;
    ImageToolbarListener listener;

    /**
     * imageToolbarListener must be non-null, because every image tap calls it without a check.
     */
    public ImagePagerAdapter(Context context, List<ImageItem> imageList, ImageToolbarListener imageToolbarListener) {
        this.context = context;
        this.images = imageList;
        listener = imageToolbarListener;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int d() {
        return this.images.size();
    }

    @Override
    public boolean i(View v, Object object) {
        // A page matches only the exact view instance that h returned for it.
        return v == object;
    }

    @Override
    public Object h(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_full_screen_image,
                container, false);

        GestureImageView imageView =  itemView.findViewById(R.id.iv_display);
        imageView.getController().u().L(6.0f).M(0.0f).J(3.0f);

        com.bumptech.glide.b_2.u(context).y(new f_2().e(com.bumptech.glide.load.n.j_2.a_4).V(900, 900).f()).t(images.get(position).getName()).X(b_2.f(this.context, R.drawable.ic_image_placeholder)).z0(imageView);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImagePagerAdapter.this.onImageTapped(view);
            }
        });
        // The page is added to the container here, and a is what takes it out again.
        container.addView(itemView);
        return itemView;
    }
    /**
     * Forwards the tapped view unchanged. This throws if the adapter was built with a null
     * listener.
     */
    public void onImageTapped(View view) {
        this.listener.OnImageToolbar(view);
    }
    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_full_screen_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}

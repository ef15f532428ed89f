package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.r.k.b_2;

import h.j.b.c_2;
import h.j.b.e_2;

/**
 * Stores whatever bitmap it is handed in the holder passed to the constructor. The code that
 * started the load reads the result from that holder.
 */
public final class ArtworkTarget extends com.bumptech.glide.r.j.c_2<Bitmap> {
    final e_2<Bitmap> bitmapRef;

    ArtworkTarget(e_2<Bitmap> bitmapRef) {
        this.bitmapRef = bitmapRef;
    }

    @Override
    public void b(Bitmap resource, b_2<? super Bitmap> glideAnimation) {
        c_2.e(resource, "resource");
        bitmapRef.k = resource;
    }

    @Override
    public void g(Drawable placeholder) {
    }
}

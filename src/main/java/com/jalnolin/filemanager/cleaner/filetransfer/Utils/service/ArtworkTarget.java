package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;
import kotlin.jvm.internal.Ref;

/**
 * Stores whatever bitmap it is handed in the holder passed to the constructor. The code that
 * started the load reads the result from that holder.
 */
public final class ArtworkTarget extends CustomTarget<Bitmap> {
    final Ref.ObjectRef<Bitmap> bitmapRef;

    ArtworkTarget(Ref.ObjectRef<Bitmap> bitmapRef) {
        this.bitmapRef = bitmapRef;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        Objects.requireNonNull(resource, "resource");
        bitmapRef.element = resource;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

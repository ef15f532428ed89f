package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.jvm.internal.Ref;

/**
 * Stores whatever bitmap it is handed in the holder passed to the constructor, then runs onReady,
 * since the load ends after the code that started it has read the holder.
 */
public final class ArtworkTarget extends CustomTarget<Bitmap> {
    final Ref.ObjectRef<Bitmap> bitmapRef;
    final Runnable onReady;

    ArtworkTarget(Ref.ObjectRef<Bitmap> bitmapRef, Runnable onReady) {
        this.bitmapRef = bitmapRef;
        this.onReady = onReady;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        bitmapRef.element = resource;
        onReady.run();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

/*
 * Turns a drawable resource into a tinted bitmap in two calls. getTintedDrawable loads and colours
 * the drawable, then createBitmap draws it at its intrinsic size times a multiplier.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Tinted notification icons, drawn into bitmaps for RemoteViews.
 */
public final class DrawableUtils {
    public static final DrawableUtils INSTANCE = new DrawableUtils();

    private DrawableUtils() {
    }

    public Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public Bitmap createBitmap(Drawable drawable, float sizeMultiplier) {
        // Sizes are truncated and floored at 1, because Bitmap.createBitmap rejects zero sizes. A
        // drawable with no intrinsic size (-1) therefore becomes a 1x1 bitmap.
        int width = Math.max(1, (int) (drawable.getIntrinsicWidth() * sizeMultiplier));
        int height = Math.max(1, (int) (drawable.getIntrinsicHeight() * sizeMultiplier));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

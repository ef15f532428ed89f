/*
 * A Scroller that multiplies each startScroll duration by a factor, which stays 1.0 until
 * setFactor changes it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FactorScroller extends Scroller {
    private double factor = 1.0d;

    public FactorScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public final void setFactor(double d) {
        this.factor = d;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is cast to int, which drops the fraction: factor 2.0 with 250 ms
        // gives 500, and factor 0.5 with 255 gives 127.
        super.startScroll(startX, startY, dx, dy, (int) (((double) duration) * this.factor));
    }
}

/*
 * Sees touches before its children: a press within 24 dp of an enabled edge arms the gesture, a
 * horizontal move beyond that distance takes the events from the children, and a release past a
 * third of the width finishes the activity.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Closes its activity when a finger drags in from an enabled edge (1 left, 2 right) across a
 * third of the width.
 */
public class SwipeBackLayout extends FrameLayout {
    private final Activity activity;
    private final float edgeSize;
    private boolean gestureEnabled = true;
    private int enabledEdges = 1;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        // 24 dp in pixels, for example 72 px at density 3; it is both the edge band and the drag
        // needed to intercept.
        edgeSize = 24 * activity.getResources().getDisplayMetrics().density;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void setEnabledEdges(int edges) {
        enabledEdges = edges;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            boolean fromEdge = (enabledEdges & 1) != 0 && x < edgeSize
                    || (enabledEdges & 2) != 0 && x > getWidth() - edgeSize;
            // -1 disarms, so presses away from the edges keep reaching the children; the edges
            // value is a bit mask, so 3 arms both sides.
            downX = gestureEnabled && fromEdge ? x : -1;
        }
        return downX >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > edgeSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) return super.onTouchEvent(event);
        // On a 1080 px wide view the finger must end more than 360 px from where it went down; a
        // shorter drag only consumes the events.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 3f) {
            activity.finish();
        }
        return true;
    }
}

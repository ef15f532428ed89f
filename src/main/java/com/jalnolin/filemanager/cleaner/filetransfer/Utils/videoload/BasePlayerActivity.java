/*
 * Wraps every layout the activity sets in a SwipeBackLayout and returns itself and that layout
 * through SwipeBackHandler, so the screen can switch the edge-swipe gesture on or off.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** A player screen whose content sits in a SwipeBackLayout: a swipe from the edge closes it. */
public abstract class BasePlayerActivity extends AppCompatActivity implements SwipeBackHandler {
    private SwipeBackLayout swipeBackLayout;

    public abstract Activity getHostActivity();

    @Override
    public void setContentView(int layoutResID) {
        // Each call builds a new wrapper, so setSwipeEnabled before the first setContentView meets
        // a null layout and throws.
        swipeBackLayout = new SwipeBackLayout(this);
        // attachToRoot true puts the layout's views inside the wrapper before the wrapper becomes
        // the content.
        getLayoutInflater().inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    @Override
    public SwipeBackHandler getSwipeBackHandler() {
        return this;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        swipeBackLayout.setGestureEnabled(enabled);
    }
}

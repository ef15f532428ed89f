/*
 * Turns horizontal flings into track changes on the MusicPlayer singleton: a leftward fling plays
 * the next item and a rightward one the previous item. PlayerFragment.TouchListener creates it
 * through its package-private constructor.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;

import java.util.Objects;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    SwipeListener() {
    }

    // A horizontal swipe to the left skips forward, to the right goes back
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Objects.requireNonNull(e1, "e1");
        Objects.requireNonNull(e2, "e2");
        // Only flings faster sideways than vertically count. For example, velocityX -1200 with
        // velocityY 300 plays the next item, while equal speeds or zero sideways speed return
        // false and leave the event unconsumed.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0.0f) {
                MusicPlayer.INSTANCE.playNext();
                return true;
            } else if (velocityX > 0.0f) {
                MusicPlayer.INSTANCE.playPrevious();
                return true;
            }
        }
        return false;
    }
}

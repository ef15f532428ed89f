/*
 * Turns sensor angles into screen orientation constants and calls onOrientationChanged only when
 * the angle crosses into a different orientation. The wrapped OrientationEventListener delivers
 * angles only between setEnabled(true) and setEnabled(false). The last reported orientation is
 * kept so that repeats are dropped, and restoreOrientation resets it without firing a callback.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the device angle into ActivityInfo orientations (1 portrait, 0 landscape, 8 reverse
 * landscape, 9 reverse portrait) and reports each change.
 */
public abstract class RotationListener {
    private final OrientationEventListener sensorListener;
    private int orientation;

    public RotationListener(Context context, int initialOrientation) {
        this.orientation = initialOrientation;
        sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                // An unknown angle is ignored, which keeps the last orientation in place.
                if (degrees == ORIENTATION_UNKNOWN) return;
                int newOrientation = toOrientation(degrees);
                if (newOrientation != orientation) {
                    // The field is updated before the callback runs, so a callback that reads or
                    // restores the orientation sees the new value.
                    orientation = newOrientation;
                    RotationListener.this.onOrientationChanged(newOrientation);
                }
            }
        };
    }

    public abstract void onOrientationChanged(int orientation);

    public void setEnabled(boolean enabled) {
        if (enabled) sensorListener.enable();
        else sensorListener.disable();
    }

    public void restoreOrientation(int orientation) {
        this.orientation = orientation;
    }

    private static int toOrientation(int degrees) {
        // Each 90-degree sector centred on 0, 90, 180 and 270 maps to one orientation. For
        // example, 100 degrees is below 135 and gives reverse landscape, while 300 degrees falls
        // through every test and gives landscape.
        if (degrees >= 315 || degrees < 45) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (degrees < 135) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        if (degrees < 225) return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}

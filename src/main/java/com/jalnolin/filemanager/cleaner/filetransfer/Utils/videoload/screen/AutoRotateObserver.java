/*
 * Watches the system auto-rotate setting through a ContentObserver: start registers it and reports
 * the current value at once, each change re-reads the setting and passes the old and new values to
 * onAutoRotateChanged, and stop unregisters it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/** Reports the system's auto-rotate switch as it turns on or off. */
public abstract class AutoRotateObserver extends ContentObserver {
    private final ContentResolver resolver;
    private boolean state;

    public AutoRotateObserver(Handler handler, Context context) {
        super(handler);
        this.resolver = context.getContentResolver();
    }

    public abstract void onAutoRotateChanged(boolean oldState, boolean newState);

    public void start() {
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        // The first report starts from false, so with auto-rotate on it arrives as (false, true).
        onChange(false);
    }

    public void stop() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // A missing setting counts as off.
        boolean autoRotate = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        boolean oldState = state;
        state = autoRotate;
        // Called even when the value did not change, for example (true, true).
        onAutoRotateChanged(oldState, autoRotate);
    }
}

/*
 * Tracks a system setting that hides the notch and calls onNotchHiddenChanged each time the
 * setting is read. enable registers this observer for the secure setting, the global setting or
 * both, as the two flags choose, then reads them once so the subclass learns the current value at
 * once. disable drops every registration. The last value read is kept in state and passed as the
 * old value on the next call.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the makers' "hide the notch" setting (Huawei when huawei is set, Xiaomi when xiaomi is
 * set) and reports when it turns on or off.
 */
public abstract class NotchSettingObserver extends ContentObserver {
    private final ContentResolver resolver;
    private final boolean huawei;
    private final boolean xiaomi;
    private boolean state;

    public NotchSettingObserver(Handler handler, Context context, boolean huawei, boolean xiaomi) {
        super(handler);
        this.resolver = context.getContentResolver();
        this.huawei = huawei;
        this.xiaomi = xiaomi;
    }

    public abstract void onNotchHiddenChanged(boolean oldState, boolean newState);

    public void enable() {
        if (huawei) resolver.registerContentObserver(Settings.Secure.getUriFor("display_notch_status"), false, this);
        if (xiaomi) resolver.registerContentObserver(Settings.Global.getUriFor("force_black"), false, this);
        // This first report always has false as its old state, because state starts false.
        onChange(false);
    }

    public void disable() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Either enabled setting at 1 counts as hidden, and a missing setting reads as 0.
        boolean hidden = huawei && Settings.Secure.getInt(resolver, "display_notch_status", 0) == 1
                || xiaomi && Settings.Global.getInt(resolver, "force_black", 0) == 1;
        boolean oldState = state;
        state = hidden;
        // The callback fires on every notification, even when the value has not changed, so
        // oldState and newState may be equal.
        onNotchHiddenChanged(oldState, hidden);
    }
}

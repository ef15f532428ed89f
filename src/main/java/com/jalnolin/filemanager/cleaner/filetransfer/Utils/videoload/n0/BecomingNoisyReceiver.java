/*
 * A broadcast receiver tied to the context given at construction: register subscribes it to one
 * action, each broadcast then calls onActionReceived, and unregister ends the subscription.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Calls onActionReceived for each broadcast of the one action it is registered for. */
public abstract class BecomingNoisyReceiver extends BroadcastReceiver {
    private final Context context;

    public BecomingNoisyReceiver(Context context) {
        this.context = context;
    }

    public abstract void onActionReceived();

    public void register(String action) {
        context.registerReceiver(this, new IntentFilter(action));
    }

    public void unregister() {
        // Must follow a register call; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onActionReceived();
    }
}

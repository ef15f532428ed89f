/*
 * Keeps one ControlMessage in a static field that each register call replaces, and forwards the
 * key code of every media button press to it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The media button receiver of the video players: each key press goes to the player that
 * registered last.
 */
public class RemoteControlRegistry extends BroadcastReceiver {
    /**
     * Static, so it outlives any one player; a player that registered stays the target until
     * another registers.
     */
    private static ControlMessage current;

    public static void register(ControlMessage message) {
        current = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events pass, so a press is not acted on twice for its down and up.
        if (current != null && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            current.send(event.getKeyCode());
        }
    }
}

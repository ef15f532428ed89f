/*
 * Maps a message's what field, read as a KeyEvent key code, onto a start, pause, toggle or skip
 * call on the player; codes not listed are ignored.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/** Runs the media keys sent through RemoteControlRegistry on the player. */
public class PlayerHandler extends Handler {
    private final BaseVideoPlayer player;

    public PlayerHandler(BaseVideoPlayer player) {
        // Tied to the main looper, so player calls run on the UI thread whichever thread sent the
        // message.
        super(Looper.getMainLooper());
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.start(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A headset hook press toggles playback just like the play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                PlayerUtils.togglePlayback(player, true);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.skip(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.skip(false);
                break;
        }
    }
}

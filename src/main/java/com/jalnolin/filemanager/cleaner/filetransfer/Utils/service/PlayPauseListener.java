/*
 * Looks up the attached MusicService on each click, pausing it if it is playing and playing it
 * otherwise. With no service attached, the click is ignored.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.view.View;

/**
 * Toggles playback of the current song.
 */
public class PlayPauseListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        MusicService service = MusicPlayer.INSTANCE.getMusicService();
        if (service == null) {
            return;
        }
        if (service.isPlaying()) {
            service.pause();
        } else {
            service.play();
        }
    }
}

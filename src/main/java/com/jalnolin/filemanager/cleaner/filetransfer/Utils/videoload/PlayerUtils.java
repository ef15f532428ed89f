/*
 * Static shortcuts over a VideoController: setting a source from a string, testing for playback
 * state 3, and toggling between play and pause.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.net.Uri;
import android.text.TextUtils;

public final class PlayerUtils {

    /**
     * An empty or null string clears the source by passing a null Uri.
     */
    public static void setSource(VideoController controller, String source) {
        controller.setVideoUri(TextUtils.isEmpty(source) ? null : Uri.parse(source));
    }

    public static boolean isPlayingState(VideoController controller) {
        return controller.getPlaybackState() == 3;
    }

    /**
     * playing is passed through as the fromUser flag of pause or start.
     */
    public static void togglePlayback(VideoController controller, boolean playing) {
        if (controller.isPlaying()) {
            controller.pause(playing);
        } else {
            controller.start(playing);
        }
    }
}

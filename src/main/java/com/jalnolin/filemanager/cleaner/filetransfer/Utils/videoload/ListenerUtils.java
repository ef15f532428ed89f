/*
 * Static hooks for adding and removing a VideoController.VideoListener; both method bodies are
 * empty, so calls have no effect.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

public final class ListenerUtils {

    public static void addListener(VideoController.VideoListener listener, boolean front) {
    }

    public static void removeListener(VideoController.VideoListener listener) {
    }
}

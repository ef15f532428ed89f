/*
 * Declares the playback contract that IjkVideoPlayer implements: source, start, pause, seek and
 * stop calls with a fromUser flag, track selection, and position and duration queries. It also
 * declares listener interfaces for size, duration, buffering and start or stop events.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.net.Uri;

public interface VideoController {

    interface VideoListener {
        void onDurationChanged(int duration);

        void onSizeChanged(int width, int height);

        void onBufferingChanged(boolean buffering);

        void onStart();

        void onPlaying();

        void onStopped();
    }

    interface BufferingListener {
        void onBufferingUpdate(int position, int duration);
    }

    /**
     * In IjkVideoPlayer, track indices count only selectable tracks, and -1 means none.
     */
    int getTrackIndex(int trackType);

    void deselectTrack(int index);

    void selectTrack(int index);

    boolean hasTrack(int trackType);

    int getCurrentPosition();

    int getBufferedPosition();

    int getDuration();

    int getPlaybackState();

    void seekTo(int position, boolean fromUser);

    /**
     * Ends playback as completed (state 5). Returns false when it already was.
     */
    boolean stop();

    void pause(boolean fromUser);

    void start(boolean fromUser);

    void release();

    boolean isPlaying();

    void setSourcePath(String path);

    void setVideoUri(Uri uri);

    void setLooping(boolean loop);

    void setMuted(boolean muted);

    void setAutoPlay(boolean autoPlay);

    int getBufferedDuration();

    void fastRewind(boolean fromUser);
}

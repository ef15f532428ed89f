// Stand-in for ijkplayer's IMediaPlayer (a native engine, not served): the members
// IjkVideoPlayer calls, under the names it calls them by.
package tv.danmaku.ijk.media.player;

public interface b_2 {
    long getDuration();

    /** Video width. */
    int a();

    /** Video height. */
    int b();

    void start();

    interface OnPreparedListener {
        void onPrepared(b_2 mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(b_2 mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(b_2 mp);
    }

    interface OnCompletionListener {
        void onCompletion(b_2 mp);
    }

    interface OnInfoListener {
        boolean onInfo(b_2 mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(b_2 mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(b_2 mp, int percent);
    }

    interface OnTimedTextListener {
        void onTimedText(b_2 mp, e_2 text);
    }
}

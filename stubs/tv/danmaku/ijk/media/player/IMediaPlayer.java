// Stand-in for ijkplayer's IMediaPlayer (a native engine, not served): the members
// IjkVideoPlayer calls, under the names it calls them by.
package tv.danmaku.ijk.media.player;

/**
 * Declares four player methods and nested single-method listener interfaces, each given the player
 * first.
 */
public interface IMediaPlayer {
    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void start();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }
}

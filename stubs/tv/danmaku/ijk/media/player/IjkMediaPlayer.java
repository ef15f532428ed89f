// Stand-in for ijkplayer's IjkMediaPlayer, a native FFmpeg engine that is not served and cannot
// load on the JVM. It keeps its settings and listeners; preparing reports through the error
// listener that the format is not supported, since no engine decodes it.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Never decodes: setters other than the error listener are ignored and queries return zero, unlike
 * ijkplayer.
 */
public final class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnErrorListener errorListener;

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null) throw new IOException("No data source");
    }

    public void prepareAsync() {
        // Posts an unsupported-format error on the main looper instead of preparing, so the
        // prepared listener never fires.
        handler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setSpeed(float speed) {
    }

    public void setVolume(float left, float right) {
    }

    public void seekTo(long position) {
    }

    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void release() {
        // Drops a pending prepare error instead of freeing a native player.
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
    }

    /** No engine, no tracks. */
    public IjkTrackInfo[] getTrackInfo() {
        return new IjkTrackInfo[0];
    }

    public int getSelectedTrack(int trackType) {
        return -1;
    }

    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }
}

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

public final class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnErrorListener errorListener;

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null) throw new IOException("No data source");
    }

    /** prepareAsync. */
    public void M() {
        handler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            }
        });
    }

    /** setOnErrorListener. */
    public void n(OnErrorListener listener) {
        errorListener = listener;
    }

    /** setOnPreparedListener. */
    public void p(OnPreparedListener listener) {
    }

    /** setOnVideoSizeChangedListener. */
    public void s(OnVideoSizeChangedListener listener) {
    }

    /** setOnSeekCompleteListener. */
    public void q(OnSeekCompleteListener listener) {
    }

    /** setOnInfoListener. */
    public void o(OnInfoListener listener) {
    }

    /** setOnBufferingUpdateListener. */
    public void l(OnBufferingUpdateListener listener) {
    }

    /** setOnCompletionListener. */
    public void m(OnCompletionListener listener) {
    }

    /** setOnTimedTextListener. */
    public void r(OnTimedTextListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    /** setAudioStreamType. */
    public void Q(int streamType) {
    }

    /** setSpeed. */
    public void Z(float speed) {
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
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return 0;
    }

    @Override
    public void start() {
    }

    /** pause. */
    public void L() {
    }

    /** stop. */
    public void c0() {
    }

    /** release. */
    public void N() {
        handler.removeCallbacksAndMessages(null);
    }

    /** reset. */
    public void O() {
        handler.removeCallbacksAndMessages(null);
    }

    /** No engine, no tracks. */
    public IjkTrackInfo[] getTrackInfo() {
        return new IjkTrackInfo[0];
    }

    /** getSelectedTrack. */
    public int G(int trackType) {
        return -1;
    }

    /** selectTrack. */
    public void P(int track) {
    }

    /** deselectTrack. */
    public void E(int track) {
    }
}

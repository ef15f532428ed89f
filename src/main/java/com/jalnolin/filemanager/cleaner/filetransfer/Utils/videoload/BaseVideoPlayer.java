/*
 * Holds the engine-independent half of a video player: source, duration, playback state, listeners
 * and the attached TextureVideoView, while subclasses supply the engine through isReady,
 * initPlayer, setVideoSurface, clearPlayer and releasePlayer. Subclasses report engine events by
 * calling setDuration, setPlaybackState, setBuffering, setVideoSize, startProgressUpdates and
 * complete, and each of these fans out to the VideoListeners and then to the view. A main-looper
 * Handler drives a once-a-second time refresh that keeps reposting itself only while the state is
 * 3. Media keys and on-screen buttons come back in through start, pause, skip and seekTo.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.BecomingNoisyReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.RemoteControlRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the video engines. Playback states: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed.
 */
public abstract class BaseVideoPlayer implements VideoController {

    public interface PlayerNavigationListener {
        void onNext();

        void onPrevious();
    }

    /**
     * One shared set of attributes, media usage with movie content; protected so subclasses can
     * hand it to their engine.
     */
    protected static final AudioAttributes AUDIO_ATTRIBUTES = new AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build();

    /**
     * Names RemoteControlRegistry as a component; built per instance because it needs the context.
     */
    protected final ComponentName MEDIA_BUTTON_RECEIVER;
    protected final Context context;
    protected final AudioManager audioManager;
    /**
     * Bit flags; setSource clears the bit with value 8 for each new source.
     */
    protected int stateFlags;
    /**
     * -1 means no seek is waiting; setSource resets it.
     */
    protected int pendingSeekPosition = -1;
    protected int duration;
    protected TextureVideoView playerControl;
    protected Uri sourceUri;
    protected float speed = 1f;
    protected float defaultSpeed = 1f;
    protected BecomingNoisyReceiver becomingNoisyReceiver;

    private final List<VideoListener> videoListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every repost of progressUpdater runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerNavigationListener navigationListener;
    private int playbackState;
    private boolean looping;

    // Shows the position on the view once a second while playing.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerControl != null) playerControl.setProgress(getCurrentPosition(), duration);
            // Stops rescheduling once the state leaves 3; stopProgressUpdates also removes a post
            // already waiting.
            if (isPlaying()) handler.postDelayed(this, 1000L);
        }
    };

    protected BaseVideoPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        MEDIA_BUTTON_RECEIVER = new ComponentName(context, RemoteControlRegistry.class);
    }

    public abstract boolean isReady();

    public abstract void setVideoSurface(Surface surface);

    public abstract void initPlayer(Surface surface);

    public abstract void clearPlayer(boolean keepPlayer);

    public abstract void releasePlayer(boolean paused);

    public void attachView(TextureVideoView view) {
        playerControl = view;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setNavigationListener(PlayerNavigationListener listener) {
        navigationListener = listener;
    }

    /** Asks the host for the next or the previous video. */
    public void skip(boolean next) {
        // Without a navigation listener the next and previous keys and buttons do nothing.
        if (navigationListener == null) return;
        if (next) navigationListener.onNext();
        else navigationListener.onPrevious();
    }

    public void setSource(Uri uri) {
        sourceUri = uri;
        // Zero marks the duration unknown, so convertPosition stops clamping to it until
        // setDuration reports the new one.
        duration = 0;
        pendingSeekPosition = -1;
        stateFlags &= ~8;
    }

    @Override
    public void setSourcePath(String path) {
        PlayerUtils.setSource(this, path);
    }

    /** A built player switches to the new source at once; otherwise one is built for it. */
    @Override
    public void setVideoUri(Uri uri) {
        setSource(uri);
        if (isReady()) clearPlayer(true);
        else prepare(true);
    }

    /** Builds the engine on the view's surface; it starts once the source is prepared. */
    protected void prepare(boolean start) {
        // A null surface is passed when no view is attached or its texture is not yet available;
        // the view then builds or rebinds the engine once the texture appears.
        initPlayer(playerControl != null ? playerControl.getSurface() : null);
    }

    public boolean hasSource() {
        return sourceUri != null;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    protected void setDuration(int duration) {
        this.duration = duration;
        // Listeners hear the new duration before the view redraws its time text.
        for (VideoListener listener : videoListeners) listener.onDurationChanged(duration);
        if (playerControl != null) playerControl.setProgress(getCurrentPosition(), duration);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The activity's listener swaps its picture-in-picture buttons on onPlaying and onStopped.
     */
    protected void setPlaybackState(int state) {
        int oldState = playbackState;
        // A repeated state is ignored, so listeners hear each transition once.
        if (oldState == state) return;
        playbackState = state;
        // Iterates over a copy, so a listener that adds a listener during the callback does not
        // break the loop.
        for (VideoListener listener : new ArrayList<>(videoListeners)) {
            // State 3 sends onStart then onPlaying; 4, 5 and -1 send onStopped; 0, 1 and 2 notify
            // no listener but still reach the view.
            if (state == 3) {
                listener.onStart();
                listener.onPlaying();
            } else if (state == 4 || state == 5 || state == -1) {
                listener.onStopped();
            }
        }
        if (playerControl != null) playerControl.onPlaybackStateChanged(oldState, state);
    }

    /** Carries the mute choice (-1) over to each newly prepared video. */
    protected void applyMuteChoice(int muteChoice) {
        if (muteChoice == -1) setMuted(true);
    }

    /** Called after the engine was paused: a playing state becomes paused. */
    protected void notifyStateChanged() {
        if (playbackState == 3) setPlaybackState(4);
    }

    protected void startProgressUpdates() {
        setPlaybackState(3);
        // Removing first keeps a single refresh chain when this is called again while already
        // playing.
        handler.removeCallbacks(progressUpdater);
        // The first refresh runs at once on the caller's thread; the later ones run on the main
        // looper.
        progressUpdater.run();
    }

    protected void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /** The video looped back to its start and keeps playing. */
    protected void onPlaybackEnded() {
        for (VideoListener listener : videoListeners) listener.onPlaying();
    }

    /** The engine reached the end of the video. */
    protected void complete() {
        // stop runs first, so the completed flag the view sets next survives: the view clears it
        // on any state other than 5.
        stop();
        if (playerControl != null) playerControl.setPlaybackComplete();
    }

    @Override
    public boolean stop() {
        // State 5 follows both a stop and a natural end; false tells the caller this call changed
        // nothing.
        if (playbackState == 5) return false;
        stopProgressUpdates();
        setPlaybackState(5);
        return true;
    }

    @Override
    public void release() {
        releasePlayer(false);
    }

    @Override
    public boolean isPlaying() {
        return playbackState == 3;
    }

    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        // Auto-play is kept in the looping flag; there is no separate field.
        setLooping(autoPlay);
    }

    /** Track 1 is the first audio track (the video track comes first). */
    @Override
    public void setMuted(boolean muted) {
        if (muted) deselectTrack(1);
        else selectTrack(1);
    }

    @Override
    public int getBufferedDuration() {
        return getBufferedPosition();
    }

    @Override
    public void fastRewind(boolean fromUser) {
        // Ten seconds back, floored at 0: at 4000 ms the seek goes to 0, at 25000 ms to 15000.
        seekTo(Math.max(0, getCurrentPosition() - 10000), fromUser);
    }

    /** Records the speed the engine now plays at. */
    public void setSpeed(float speed) {
        defaultSpeed = speed;
    }

    protected void setBuffering(boolean buffering) {
        for (VideoListener listener : videoListeners) listener.onBufferingChanged(buffering);
    }

    protected void setVideoSize(int width, int height) {
        for (VideoListener listener : videoListeners) listener.onSizeChanged(width, height);
        if (playerControl != null) playerControl.setVideoSize(width, height);
    }

    /** Keeps a position within 0 and the known duration. */
    protected int convertPosition(int position) {
        // With duration 60000: -5 gives 0, 70000 gives 60000, 30000 stays; with duration 0 only
        // negatives change.
        if (position < 0) return 0;
        return duration > 0 && position > duration ? duration : position;
    }
}

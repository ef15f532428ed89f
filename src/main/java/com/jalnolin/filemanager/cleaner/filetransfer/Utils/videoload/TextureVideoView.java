/*
 * Inflates the player layout and connects a BaseVideoPlayer with the screen: the player pushes
 * progress, size and state into it, and its buttons call back into the player or the
 * VideoEventListener. It owns the Surface made from the TextureView's SurfaceTexture, building the
 * player's engine when the texture appears and releasing it when the texture goes. Control
 * visibility combines the tap toggle with the lock state, and state 3 keeps the window's screen on
 * through OpCallback. The picture is resized to fit the view, keeping its aspect ratio, whenever
 * the video or the view changes size.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.util.Util;
import com.jalnolin.filemanager.cleaner.filetransfer.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The video surface with its controls: title, play/pause, previous/next, playlist panel, mute,
 * rotate, share, picture-in-picture and lock buttons. A tap shows or hides the controls.
 */
public class TextureVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Events from the view to its host; onPlaybackStateChanged also carries view requests, such as
     * (0, 2, true) from the picture-in-picture button.
     */
    public interface VideoEventListener {
        void onPlayerAttached(BaseVideoPlayer player);

        void onFileChanged(File file);

        void onPlaybackStateChanged(int oldState, int newState, boolean fromUser);

        void onClosed();

        void onFinished();
    }

    /**
     * Gives the view the host window, whose keep-screen-on flag follows the playing state.
     */
    public interface OpCallback {
        Class<? extends Activity> getActivityClass();

        Window getWindow();
    }

    /** A playlist row reports its taps through onItemClick. */
    public abstract static class PlayListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract void onItemClick(View view, int position);

        /** Drops the rows bound for the previous list. */
        public void release() {
            notifyDataSetChanged();
        }
    }

    public final View muteButton;
    public final ImageView muteIcon;
    public final View rotateButton;
    public final ImageView rotateIcon;
    public final TextView rotateLabel;
    public final View shareButton;
    public final View lockButton;
    /**
     * Content description of the lock button while unlocked; setLocked swaps in the unlock text.
     */
    public final String lockTag;
    public final View controlsView;
    /** User agent of the app, for network sources. */
    public final String userAgent;

    private final TextureView textureView;
    private final View overlay;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView timeView;
    private final ImageView playButton;
    private final View previousButton;
    private final View nextButton;
    private final RecyclerView playlistView;
    private BaseVideoPlayer player;
    private VideoEventListener eventListener;
    private OpCallback opCallback;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean locked;
    private boolean fullscreen;
    /**
     * Starts true, so the first tap hides the controls.
     */
    private boolean controlsVisible = true;
    /**
     * Set by the host once the engine is released, so the play button shows play even if the last
     * state was 3.
     */
    private boolean playerReleased;
    /**
     * True only after the player's complete(); any later state other than 5 clears it.
     */
    private boolean playbackComplete;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.texture_video_view, this, true);
        textureView = findViewById(R.id.texture);
        overlay = findViewById(R.id.controls_overlay);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        timeView = findViewById(R.id.time);
        playButton = findViewById(R.id.play_button);
        previousButton = findViewById(R.id.previous_button);
        nextButton = findViewById(R.id.next_button);
        playlistView = findViewById(R.id.playlist);
        muteButton = findViewById(R.id.mute_button);
        muteIcon = findViewById(R.id.mute_icon);
        rotateButton = findViewById(R.id.rotate_button);
        rotateIcon = findViewById(R.id.rotate_icon);
        rotateLabel = findViewById(R.id.rotate_label);
        shareButton = findViewById(R.id.share_button);
        lockButton = findViewById(R.id.lock_button);
        controlsView = findViewById(R.id.bottom_controls);
        lockTag = context.getString(R.string.lockScreenOrientation);
        // Built once from the app's visible label through ExoPlayer's Util.getUserAgent.
        userAgent = Util.getUserAgent(context, context.getApplicationInfo()
                .loadLabel(context.getPackageManager()).toString());

        textureView.setSurfaceTextureListener(this);
        playlistView.setLayoutManager(new LinearLayoutManager(context));
        // Rows get their click listener as they come on screen and lose it as they leave, so
        // adapters need not set one; the position is read at click time, so it stays right after
        // the list changes.
        playlistView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = playlistView.getChildAdapterPosition(v);
                    // NO_POSITION comes while a row is being removed or the data rebound; such
                    // clicks are dropped.
                    if (position != RecyclerView.NO_POSITION) getPlayListAdapter().onItemClick(v, position);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        findViewById(R.id.playlist_button).setOnClickListener(v ->
                playlistView.setVisibility(playlistView.getVisibility() == VISIBLE ? GONE : VISIBLE));
        playButton.setOnClickListener(v -> {
            // The buttons do nothing until setVideoPlayer has been called.
            if (player != null) PlayerUtils.togglePlayback(player, true);
        });
        previousButton.setOnClickListener(v -> {
            if (player != null) player.skip(false);
        });
        nextButton.setOnClickListener(v -> {
            if (player != null) player.skip(true);
        });
        // View state 2: the user asks for picture-in-picture.
        findViewById(R.id.pip_button).setOnClickListener(v -> {
            if (eventListener != null) eventListener.onPlaybackStateChanged(0, 2, true);
        });
        // A tap that no child consumes toggles the controls.
        setOnClickListener(v -> setControlsVisible(!controlsVisible, true));
    }

    public void setVideoPlayer(BaseVideoPlayer player) {
        this.player = player;
        // A listener set before the player hears onPlayerAttached; one set afterwards does not.
        if (eventListener != null) eventListener.onPlayerAttached(player);
    }

    public void setEventListener(VideoEventListener listener) {
        eventListener = listener;
    }

    public void setOpCallback(OpCallback callback) {
        opCallback = callback;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPlayListAdapter(PlayListAdapter adapter) {
        playlistView.setAdapter(adapter);
    }

    public PlayListAdapter getPlayListAdapter() {
        // The only setter takes a PlayListAdapter, so the cast holds; null when no adapter is set.
        return (PlayListAdapter) playlistView.getAdapter();
    }

    public void setCanSkipToPrevious(boolean enabled) {
        previousButton.setEnabled(enabled);
    }

    public void setCanSkipToNext(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    /** Locked, only the lock button answers; its description then names the unlock action. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        // The button's text is copied from its description, so the lock button must be a TextView
        // or the cast below throws.
        lockButton.setContentDescription(locked ? getContext().getString(R.string.unlockScreenOrientation) : lockTag);
        ((TextView) lockButton).setText(lockButton.getContentDescription());
        // Reapplies the current visibility, so locking hides the overlay and playlist at once
        // while the lock button stays.
        setControlsVisible(controlsVisible, false);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setFullscreenMode(boolean fullscreen, int topInset) {
        this.fullscreen = fullscreen;
        // Only the top padding changes, pushing the controls below an inset of that height; the
        // flag is only stored for isFullscreen.
        overlay.setPadding(0, topInset, 0, 0);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setControlsVisible(boolean visible, boolean animate) {
        controlsVisible = visible;
        // Hidden hides everything; visible and unlocked shows the overlay and lock button; visible
        // and locked shows only the lock button.
        overlay.setVisibility(visible && !locked ? VISIBLE : GONE);
        lockButton.setVisibility(visible ? VISIBLE : GONE);
        if (!visible || locked) playlistView.setVisibility(GONE);
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setPipMode(boolean pip) {
        // Leaving picture-in-picture does not bring the controls back here; restoreFromPip does
        // that.
        if (pip) setControlsVisible(false, false);
    }

    public void restoreFromPip(boolean showControls) {
        setControlsVisible(showControls, false);
    }

    public void setClipViewBounds(boolean clip) {
        setClipChildren(clip);
        setClipToPadding(clip);
    }

    /** The player reported the end of the video; a stop of the screen is not an end. */
    public boolean isPlaybackComplete() {
        return playbackComplete;
    }

    void setPlaybackComplete() {
        playbackComplete = true;
    }

    /** The surface to draw on, or null while the texture is not available. */
    public Surface getSurface() {
        // Made on first request and cached, so the player and view share one Surface per texture
        // until setSurface(null) or the texture's end clears it.
        if (surface == null && surfaceTexture != null) surface = new Surface(surfaceTexture);
        return surface;
    }

    /** Forgets the surface handed out before; the next getSurface makes a new one. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayerReleased(boolean released) {
        playerReleased = released;
        updatePlayButton();
    }

    /** In front the player only pauses on a loss of audio focus; in the background it is released. */
    public boolean shouldPauseOnFocusLoss() {
        // getWindowVisibility is VISIBLE while the window is on screen.
        return getWindowVisibility() == VISIBLE;
    }

    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        // Cues with text are joined one per line: cues "Hi" and "there" show as two lines, and an
        // empty list clears the subtitle.
        for (Cue cue : cues) {
            if (cue.text != null) text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        }
        subtitleView.setText(text);
    }

    public void setTimedText(String text, Rect bounds) {
        subtitleView.setText(text);
    }

    void setProgress(int position, int duration) {
        // A negative duration prints as 00:00; 75500 ms and 600000 ms show as 01:15 / 10:00.
        timeView.setText(formatTime(position) + " / " + formatTime(Math.max(duration, 0)));
    }

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Uses the current view size; if the view is not laid out yet fitTexture returns and
        // onSizeChanged fits it later.
        fitTexture(getWidth(), getHeight());
    }

    void onPlaybackStateChanged(int oldState, int newState) {
        // Any state but 5 clears the completed flag, so a replay or a new source no longer reads
        // as finished.
        if (newState != 5) playbackComplete = false;
        updatePlayButton();
        // Without an OpCallback or window the screen-on flag is left untouched.
        if (opCallback != null && opCallback.getWindow() != null) {
            // Only state 3 keeps the screen on; pause, completion, error or idle let it turn off.
            if (newState == 3) opCallback.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else opCallback.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void updatePlayButton() {
        boolean playing = !playerReleased && player != null && player.isPlaying();
        playButton.setImageResource(playing ? R.drawable.ic_pause_xplayer : R.drawable.ic_play_xplayer);
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s and shows as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Scales the video into the view, keeping its aspect ratio.
    private void fitTexture(int width, int height) {
        // Waits until both the video and the view have sizes above zero.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return;
        // The smaller ratio wins so the whole picture fits: a 1920x1080 video in a 1080x1920 view
        // scales by min(0.5625, 1.78) = 0.5625 to 1080x608.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        textureView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout params change after the current layout pass instead of during it.
        post(() -> fitTexture(w, h));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        // With no player yet only the texture is kept; getSurface builds the Surface when the
        // player asks for it.
        if (player == null) return;
        // A built engine just switches to the new surface; otherwise the engine is built on it.
        if (player.isReady()) player.setVideoSurface(getSurface());
        else player.initPlayer(getSurface());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Losing the texture releases the engine; the surface is then dropped so the next texture
        // gets a fresh one.
        if (player != null) player.releasePlayer(false);
        setSurface(null);
        surfaceTexture = null;
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

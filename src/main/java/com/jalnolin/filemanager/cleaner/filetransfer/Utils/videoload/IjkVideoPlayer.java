/*
 * Drives an IjkMediaPlayer behind the BaseVideoPlayer interface. initPlayer creates and configures
 * the native player, routes its callbacks to the private handlers and opens the source with
 * prepareAsync. onPrepared then records the duration, applies AppUtils.muteChoice and calls
 * start(false), which plays only once audio focus is granted and then applies any pending seek.
 * Bits in stateFlags let seeking and buffering overlap, so the buffering indicator stays on until
 * both end; the user-pause bit stops automatic starts from overriding a user's pause.
 * releasePlayer destroys the native player but saves the position in pendingSeekPosition, while
 * clearPlayer and the error branch of start reset and reopen the same player.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Messenger;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.BecomingNoisyReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.ControlMessage;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.RemoteControlRegistry;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

// State flags: 0x80000000 volume ducked, 0x40000000 seeking, 0x20000000 buffering,
// 0x10 paused by the user, 0x8 duration known.
public class IjkVideoPlayer extends BaseVideoPlayer {

    /**
     * Last surface handed to the player, kept so configurePlayer can reattach it after a reset.
     */
    private Surface surface;
    /**
     * Rotation in degrees, taken from info event 10001; setSource resets it to 0.
     */
    private int videoRotation;
    /**
     * Buffered position in milliseconds, derived in onBufferingUpdate and zeroed whenever the
     * player is reset or released.
     */
    private int bufferedPosition;

    private IjkMediaPlayer mediaPlayer;

    public IjkVideoPlayer(Context context) {
        super(context);
    }

    /**
     * The paused-by-user flag 0x10 is set only when fromUser is true and cleared
     * otherwise. A later start(false) will not undo a user pause.
     */
    private void applyPauseState(boolean fromUser) {
        mediaPlayer.pause();
        stateFlags &= ~0x10;
        stateFlags |= (fromUser ? 0x10 : 0);
        notifyStateChanged();
    }

    /**
     * Detaches the surface before stop and release, then drops the reference so isReady turns
     * false. releasePlayer calls it only when a player exists.
     */
    private void destroyMediaPlayer() {
        surface = null;
        mediaPlayer.setSurface(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * This runs on creation and again after every reset in resetPlayerState, so the surface and
     * options are reapplied each time. Speed is reapplied only when it differs from defaultSpeed.
     */
    private void configurePlayer() {
        mediaPlayer.setSurface(surface);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOption(4, "mediacodec", 1L);
        mediaPlayer.setOption(4, "mediacodec-auto-rotate", 1L);
        mediaPlayer.setOption(4, "mediacodec-handle-resolution-change", 1L);
        mediaPlayer.setOption(4, "enable-accurate-seek", 1L);
        mediaPlayer.setOption(1, "fflags", "fastseek");
        mediaPlayer.setOption(4, "subtitle", 1L);
        if (speed != defaultSpeed) {
            setSpeed(speed);
        }
    }

    /**
     * A duration of -1, which onPrepared stores when the player reports 0, turns every seek into a
     * no-op.
     */
    private void seekInternal(int position) {
        if (duration != -1) {
            // Sets the seeking bit and tests the buffering bit in one step. Buffering is shown
            // here only if a buffering-start event has not already shown it, and onSeekComplete
            // hides it only if buffering has ended too.
            if (((stateFlags |= 0x40000000) & 0x20000000) == 0) {
                setBuffering(true);
            }
            int playerPosition = convertPosition(position);
            mediaPlayer.seekTo(playerPosition);
        }
    }

    /**
     * onError passes the error's extra value here, so codes carried in extra are matched and
     * anything else gets the generic message. A snackbar is used when a control view exists,
     * otherwise a toast.
     */
    private void showPlaybackError(int errorCode) {
        int message;
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                message = R.string.videoInThisFormatIsNotSupported;
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                message = R.string.loadTimeout;
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                message = R.string.failedToLoadThisVideo;
                break;
            default:
                message = R.string.unknownErrorOccurredWhenVideoIsPlaying;
                break;
        }
        if (playerControl != null) {
            AppUtils.showSnackbar(playerControl, message, Snackbar.LENGTH_SHORT);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects an idle player, either new from initPlayer or reset by resetPlayerState. With a
     * source, the state is set to 1 before prepareAsync, and onPrepared later moves it to 2. An
     * IOException shows the I/O message and sets -1; a null source sets 0.
     */
    private void openMedia() {
        if (null != playerControl) {
            playerControl.setPlayerReleased(false);
        }
        if (sourceUri != null) {
            try {
                mediaPlayer.setDataSource(context, sourceUri);
                setBuffering(true);
                setPlaybackState(1);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                showPlaybackError(MediaPlayer.MEDIA_ERROR_IO);
                setPlaybackState(-1);
            }
        } else {
            setPlaybackState(0);
        }
    }

    /**
     * Stop and reset return the same player object to idle so openMedia can set a data source
     * again. configurePlayer then reapplies the surface and options.
     */
    private void resetPlayerState() {
        mediaPlayer.setSurface(null);
        mediaPlayer.stop();
        mediaPlayer.reset();
        configurePlayer();
        setBuffering(false);

        if (null != playerControl) {
            playerControl.setSurface(null);
        }
    }

    /**
     * Must release the same object that start used to request focus: the AudioFocusRequest on
     * Android O and later, the listener before that.
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Converts a UI index, which counts only selectable tracks, to the index in getTrackInfo.
     * Example: with track types [1, 3, 2, 4], UI index 1 skips the type-3 track and maps to player
     * index 2. A negative or too-large index gives -1.
     */
    private int toPlayerTrackIndex(int index) {
        int playerIndex = -1;
        if (index >= 0) {
            IjkTrackInfo[] info = mediaPlayer.getTrackInfo();
            if (info != null && info.length != 0) {
                for (int i = 0, uiIndex = 0; i < info.length; ++i) {
                    if (!isSelectableTrackType(info[i].getTrackType())) {
                        continue;
                    }
                    if (++uiIndex > index) {
                        playerIndex = i;
                        break;
                    }
                }
            }
        }
        return playerIndex;
    }

    /**
     * Priority order: a pending seek target first, then the full duration when the state is 5,
     * then the live player position, and 0 when there is no player.
     */
    private int getCurrentPositionInternal() {
        int currentPosition = 0;
        int position = pendingSeekPosition;
        if (position != -1) {
            currentPosition = position;
        } else if (getPlaybackState() == 5) {
            currentPosition = duration;
        } else if (mediaPlayer != null) {
            currentPosition = (int) mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * Only types 1, 2 and 4 are counted. Tracks of any other type, including 3, get no UI index in
     * either conversion.
     */
    private static boolean isSelectableTrackType(int trackType) {
        return trackType == 1
                || trackType == 2
                || trackType == 4;
    }

    /**
     * On gain, restores full volume if ducked and calls start(false), which does nothing after a
     * user pause. On duck, halves the volume. On transient loss, pauses as not-from-user so
     * regaining focus resumes. On permanent loss, pauses as a user pause or releases the player.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if ((stateFlags & 0x80000000) != 0) {
                        stateFlags &= ~0x80000000;
                        mediaPlayer.setVolume(1f, 1f);
                    }
                    start(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    stateFlags |= 0x80000000;
                    mediaPlayer.setVolume(0.5f, 0.5f);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (playerControl != null && playerControl.shouldPauseOnFocusLoss()) {
                        pause(true);
                    } else {
                        // If the player was playing, releasePlayer(true) sets the user-pause bit,
                        // which keeps initPlayer from recreating the player until a user start
                        // clears it.
                        releasePlayer(true);
                    }
                    break;

                default:
                    // no-op
                    break;
            }
        }
    };

    /**
     * Declared after audioFocusListener because field initializers run in textual order; declared
     * earlier, the builder would receive a null listener. With delayed gain accepted, a request
     * can return without GRANTED; start then does not play, and the later AUDIOFOCUS_GAIN callback
     * calls start(false).
     */
    private final AudioFocusRequest audioFocusRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AUDIO_ATTRIBUTES.getAudioAttributesV21())
            .setOnAudioFocusChangeListener(audioFocusListener)
            .setAcceptsDelayedFocusGain(true)
            .build()
            : null;

    @Override
    public boolean isReady() {
        return mediaPlayer != null;
    }

    /**
     * After a successful stop the user-pause bit is set, so neither onPrepared's start(false) nor
     * a focus gain restarts playback.
     */
    @Override
    public boolean stop() {
        boolean invoked = super.stop();
        if (invoked) {
            stateFlags |= 0x10;
            notifyStateChanged();
        }
        return invoked;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (mediaPlayer != null) {
            this.surface = surface;
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setSource(Uri source) {
        videoRotation = 0;
        super.setSource(source);
    }

    @Override
    public void initPlayer(Surface surface) {
        // Creates a player only when none exists, a source is set, a surface is supplied (unless
        // there is no control view) and the user-pause bit is clear; otherwise the call does
        // nothing.
        if (mediaPlayer == null && sourceUri != null) {
            if (playerControl == null || surface != null) {
                if ((stateFlags & 0x10) == 0) {
                    this.surface = surface;

                    mediaPlayer = new IjkMediaPlayer();
                    configurePlayer();

                    mediaPlayer.setOnPreparedListener(player -> onPrepared(player));
                    mediaPlayer.setOnVideoSizeChangedListener((player, width, height, sarNum, sarDen) -> onVideoSizeChanged(player, width, height, sarNum, sarDen));
                    mediaPlayer.setOnSeekCompleteListener(player -> onSeekComplete(player));
                    mediaPlayer.setOnInfoListener((player, what, extra) -> onInfo(player, what, extra));
                    mediaPlayer.setOnBufferingUpdateListener((player, percent) -> onBufferingUpdate(player, percent));
                    mediaPlayer.setOnErrorListener((player, what, extra) -> onError(player, what, extra));
                    mediaPlayer.setOnCompletionListener(player -> onCompletion(player));
                    mediaPlayer.setOnTimedTextListener((player, text) -> onTimedText(player, text));

                    openMedia();

                    RemoteControlRegistry.register(new ControlMessage(new Messenger(new PlayerHandler(this))));

                    // An audio-becoming-noisy broadcast pauses as a user pause, so playback stays
                    // paused until a user start.
                    becomingNoisyReceiver = new BecomingNoisyReceiver(context) {
                        @Override
                        public void onActionReceived() {
                            IjkVideoPlayer.this.pause(true);
                        }
                    };
                    becomingNoisyReceiver.register(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                }
            }
        }
    }

    /**
     * Reuses the existing player instead of recreating it; clearPlaylist only decides whether
     * progress updates stop. pause(false) runs before the reset so a playing player is paused and
     * listeners are notified, then openMedia prepares the source again.
     */
    @Override
    public void clearPlayer(boolean clearPlaylist) {
        pendingSeekPosition = -1;
        if (mediaPlayer != null) {
            if (clearPlaylist) {
                stopProgressUpdates();
            }
            stateFlags &= ~(0x40000000 | 0x20000000 | 0x10);
            defaultSpeed = 1f;
            bufferedPosition = 0;
            pause(false);
            resetPlayerState();
            openMedia();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (speed != defaultSpeed) {
            speed = speed;
            if (mediaPlayer != null) {
                mediaPlayer.setSpeed(speed);
                super.setSpeed(speed);
            }
        }
    }

    @Override
    public void start(boolean fromUser) {
        int state = getPlaybackState();
        // Without a player, only a user start does anything: it clears the user-pause flag and
        // calls prepare(true).
        if (mediaPlayer == null) {
            if (fromUser) {
                if (state == 5 && !isLooping() && hasSource() && mediaPlayer != null) {
                    return;
                }
                stateFlags &= ~0x10;
                prepare(true);
            }
            return;
        }
        // Automatic starts, from onPrepared or a focus gain, are blocked while the user-pause bit
        // is set.
        if (!fromUser && (stateFlags & 0x10) != 0) {
            return;
        }
        if (state != -1) {
            // States 2, 4 and 5 go on to request focus. Other states, such as 1 while preparing,
            // do nothing here, and onPrepared calls start again once ready.
            if (state == 2 || state == 4
                    || state == 5 && (isLooping() || !hasSource() || getPlaybackState() == 5)) {
                int focusResult;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusResult = audioManager.requestAudioFocus(audioFocusRequest);
                } else {
                    focusResult = audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaPlayer.start();
                    // The pending seek is applied after start and then cleared, so
                    // getCurrentPosition reads the live position again.
                    if (pendingSeekPosition != -1) {
                        seekInternal(pendingSeekPosition);
                        pendingSeekPosition = -1;
                    }
                    if ((stateFlags & 0x80000000) != 0) {
                        stateFlags &= ~0x80000000;
                        mediaPlayer.setVolume(1f, 1f);
                    }
                    stateFlags &= ~0x10;
                    startProgressUpdates();
                    audioManager.registerMediaButtonEventReceiver(MEDIA_BUTTON_RECEIVER);
                }
            }
        } else {
            // Recovery from state -1 resets and reopens the same player. It keeps the position as
            // a pending seek, so the start(false) from onPrepared seeks back to it; an existing
            // pending target is kept.
            stateFlags &= ~(0x40000000 | 0x20000000);
            defaultSpeed = 1f;
            bufferedPosition = 0;
            if (pendingSeekPosition == -1) {
                pendingSeekPosition = getCurrentPosition();
            }
            stopProgressUpdates();
            resetPlayerState();
            openMedia();
        }
    }

    @Override
    public int getCurrentPosition() {
        return convertPosition(getCurrentPositionInternal());
    }

    @Override
    public int getBufferedPosition() {
        return convertPosition(bufferedPosition);
    }

    /**
     * trackIndex is a UI index and is converted first; an index with no matching selectable track
     * is ignored.
     */
    @Override
    public void selectTrack(int trackIndex) {
        if (mediaPlayer != null) {
            int playerIndex = toPlayerTrackIndex(trackIndex);
            if (playerIndex >= 0) {
                mediaPlayer.selectTrack(playerIndex);
            }
        }
    }

    @Override
    public boolean hasTrack(int trackType) {
        if (mediaPlayer != null) {
            int type = AppUtils.toIjkTrackType(trackType);
            if (type != 0) {
                IjkTrackInfo[] info = mediaPlayer.getTrackInfo();
                if (info != null && info.length != 0) {
                    for (IjkTrackInfo trackInfo : info) {
                        if (trackInfo.getTrackType() == type) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getTrackIndex(int trackType) {
        int index = -1;
        if (mediaPlayer != null) {
            int type = AppUtils.toIjkTrackType(trackType);
            if (type != 0) {
                // getSelectedTrack returns a player index, which is converted back to the UI
                // numbering that selectTrack accepts.
                index = mediaPlayer.getSelectedTrack(type);
                if (index >= 0) {
                    index = toUiTrackIndex(index);
                }
            }
        }
        return (index >= 0) ? index : -1;
    }

    /**
     * While playing, the seek happens at once. Otherwise the target is stored and start is tried,
     * which applies it once focus is granted or leaves it pending for getCurrentPosition to
     * report.
     */
    @Override
    public void seekTo(int position, boolean fromUser) {
        if (isPlaying()) {
            seekInternal(position);
        } else {
            pendingSeekPosition = position;
            start(fromUser);
        }
    }

    /**
     * Does nothing unless playing, so an already paused player keeps its old user-pause bit:
     * pause(true) after a focus pause does not mark it as a user pause.
     */
    @Override
    public void pause(boolean fromUser) {
        if (isPlaying()) {
            applyPauseState(fromUser);
        }
    }

    @Override
    public void deselectTrack(int index) {
        if (mediaPlayer != null) {
            int playerIndex = toPlayerTrackIndex(index);
            if (playerIndex >= 0) {
                mediaPlayer.deselectTrack(playerIndex);
            }
        }
    }

    /**
     * isDestroy decides whether a player that was playing is marked as user-paused, which blocks
     * initPlayer from recreating it.
     */
    @Override
    public void releasePlayer(boolean isDestroy) {
        final boolean hasPlayer = mediaPlayer != null;
        if (null != playerControl) {
            playerControl.setPlayerReleased(hasPlayer);
        }
        if (hasPlayer) {
            final boolean playing = isPlaying();
            // Remember the position so playback can resume after the player is recreated
            if (pendingSeekPosition == -1 && getPlaybackState() != 5) {
                pendingSeekPosition = getCurrentPosition();
            }
            stopProgressUpdates();
            // Same bit handling as applyPauseState, but the notification waits until the player is
            // torn down.
            if (playing) {
                mediaPlayer.pause();
                stateFlags &= ~0x10;
                stateFlags |= (isDestroy ? 0x10 : 0);
            }
            destroyMediaPlayer();
            stateFlags &= ~(0x40000000 | 0x20000000 | 0x80000000);
            setBuffering(false);
            defaultSpeed = 1f;
            bufferedPosition = 0;
            abandonAudioFocus();
            becomingNoisyReceiver.unregister();
            becomingNoisyReceiver = null;

            if (playing) {
                notifyStateChanged();
            }

            if (null != playerControl) {
                playerControl.setSurface(null);
            }
        }
    }

    /**
     * The duration is read only while bit 0x8 is clear, and a reported 0 is stored as -1. The
     * state reaches 2 before start(false), because start plays only from states such as 2.
     */
    private void onPrepared(IMediaPlayer mp) {
        if ((stateFlags & 0x8) == 0) {
            int duration = (int) mp.getDuration();
            setDuration(duration == 0 ? -1 : duration);
            stateFlags |= 0x8;
        }
        setBuffering(false);
        applyMuteChoice(AppUtils.muteChoice);
        setPlaybackState(2);
        start(false);
    }

    /**
     * Width and height are swapped for a 90 or 270 degree rotation, then the width is scaled by
     * the sample aspect ratio. Example: 720x576 with sarNum 16 and sarDen 15 gives a ratio of
     * about 1.0667, and the width becomes 720 * 1.0667 + 0.5, truncated to 768. A 0/0 ratio is
     * NaN, fails the > 0 test and leaves the width unscaled.
     */
    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum,
                                    int sarDen) {
        boolean changeWidthAndHeight = (videoRotation == 90 || videoRotation == 270);
        if (changeWidthAndHeight) {
            int temp = width;
            width = height;
            height = temp;
        }
        float pixelWidthHeightRatio = (float) sarNum / sarDen;
        if (pixelWidthHeightRatio > 0.0f && pixelWidthHeightRatio != 1.0f) {
            width = (int) (width * pixelWidthHeightRatio + 0.5f);
        }
        setVideoSize(width, height);
    }

    /**
     * Clears the seeking bit and hides buffering only if the buffering bit is also clear,
     * mirroring seekInternal.
     */
    private void onSeekComplete(IMediaPlayer mp) {
        if (((stateFlags &= ~0x40000000) & 0x20000000) == 0) {
            setBuffering(false);
        }
    }

    private boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Buffering events follow the same rule with the bits reversed: the indicator
                // turns on or off here only if no seek is in progress.
                if (((stateFlags |= 0x20000000) & 0x40000000) == 0) {
                    setBuffering(true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (((stateFlags &= ~0x20000000) & 0x40000000) == 0) {
                    setBuffering(false);
                }
                break;
            // Video rotation changed
            case 10001:
                videoRotation = extra;
                if (videoRotation == 90 || videoRotation == 270) {
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    if (videoWidth != 0 || videoHeight != 0) {
                        // Swap width and height for the rotated video
                        setVideoSize(videoHeight, videoWidth);
                    }
                }
                break;
        }
        return false;
    }

    private void onBufferingUpdate(IMediaPlayer mp,
                                   int percent) {
        // Converts the percentage to milliseconds, rounding half up: 37% of 120000 gives 44400.5,
        // truncated to 44400. With an unknown duration of -1, every percentage from 0 to 100
        // rounds to 0.
        bufferedPosition = (int) (duration * percent / 100f + 0.5f);
    }

    /**
     * isPlaying is sampled before the state becomes -1, so a player that was playing still gets
     * paused. Returning true marks the error as handled, so the player does not also report
     * completion.
     */
    private boolean onError(IMediaPlayer mp, int what,
                            int extra) {
        showPlaybackError(extra);
        setBuffering(false);
        final boolean playing = isPlaying();
        setPlaybackState(-1);
        if (playing) {
            applyPauseState(false);
        }
        return true;
    }

    private void onCompletion(IMediaPlayer mp) {
        // Without looping, the end of the video completes playback, and that sets the user-pause
        // flag.
        if (isLooping()) {
            // Restarts the native player directly, bypassing start and its audio focus request.
            mp.start();
            onPlaybackEnded();
        } else {
            complete();
        }
    }

    private void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        if (null != playerControl) {
            playerControl.setTimedText(text.getText(), text.getBounds());
        }
    }

    /**
     * Inverse of toPlayerTrackIndex. Example: with types [1, 3, 2, 4], player index 2 gives UI
     * index 1, while player index 1, a type-3 track, gives 0, the index of the last selectable
     * track before it.
     */
    private int toUiTrackIndex(int playerIndex) {
        int uiIndex = -1;
        if (playerIndex >= 0) {
            IjkTrackInfo[] info = mediaPlayer.getTrackInfo();
            if (info != null && info.length != 0) {
                for (int i = 0; i < info.length; ++i) {
                    if (isSelectableTrackType(info[i].getTrackType())) {
                        ++uiIndex;
                    }
                    if (i == playerIndex) {
                        return uiIndex;
                    }
                }
            }
        }
        return -1;
    }
}

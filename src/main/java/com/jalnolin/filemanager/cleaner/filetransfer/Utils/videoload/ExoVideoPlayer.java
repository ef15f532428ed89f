/*
 * Plays a video URI through ExoPlayer on top of BaseVideoPlayer, building the player lazily in
 * initPlayer and tearing it down in releasePlayer. prepareSource picks a media source factory from
 * the URI's inferred content type and merges any sidecar subtitle sources into it. The player
 * listener then moves the inherited playback state from 1 to 2, and starts playback when the high
 * bit of stateFlags asks for it. Audio focus gates every real start. Focus changes, the
 * noisy-audio receiver and user actions share the 0x10 bit of stateFlags, which blocks restarts
 * not made by the user. Tracks are exposed as one flat index over the audio, video and text
 * renderers and applied through DefaultTrackSelector parameters.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Messenger;
import android.view.Surface;
import android.widget.Toast;

import androidx.collection.SimpleArrayMap;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.BecomingNoisyReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.ControlMessage;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.RemoteControlRegistry;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ExoVideoPlayer extends BaseVideoPlayer {
    /**
     * Static, so every instance shares the factories built by the first instance that asks for
     * them.
     */
    private static SingleSampleMediaSource.Factory cacheDataSourceFactory;
    private static DataSource.Factory dataSourceFactory;
    /**
     * Created together with player in initPlayer and set back to null in releasePlayer, so any
     * method that reads either one must allow for null.
     */
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    private String userAgent;
    /**
     * Caches one factory for the last stream type seen. getMediaSourceFactory replaces it when the
     * URI's type needs a different factory class.
     */
    private MediaSourceFactory mediaSourceFactory;
    /**
     * When non-null, getMediaSourceFactory returns it for every URI and skips content-type
     * inference.
     */
    private MediaSourceFactory customMediaSourceFactory;
    /**
     * Each value array holds the sample MIME type at index 0 and the language at index 1, as
     * prepareSource passes them to Format.createTextSampleFormat. setSource clears it, so
     * subtitles only apply to the source they were added for.
     */
    private SimpleArrayMap<Uri, String[]> subtitles;
    /**
     * On gain, full volume is restored and playback resumes through start(false), which does
     * nothing after a user pause or stop. Permanent loss either pauses as if the user did it or
     * releases the player, depending on playerControl. Transient loss pauses without the user bit,
     * so the next gain resumes playback. Ducking halves the volume, and the next gain or start
     * restores it.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player.getVolume() != 1F) {
                        player.setVolume(1F);
                    }
                    start(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (playerControl != null && playerControl.shouldPauseOnFocusLoss()) {
                        pause(true);
                    } else {
                        releasePlayer(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.getVolume() != .5F) {
                        player.setVolume(.5F);
                    }
                    break;
            }
        }
    };
    /**
     * Only built on API 26 and later. Because it accepts delayed focus gain, requestAudioFocus may
     * report a delayed grant rather than granted, and start then returns without playing.
     */
    private final AudioFocusRequest audioFocusRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AUDIO_ATTRIBUTES.getAudioAttributesV21())
            .setOnAudioFocusChangeListener(audioFocusListener)
            .setAcceptsDelayedFocusGain(true)
            .build() : null;

    public ExoVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Mirrors the API-level split used to request focus in start, so the same request object or
     * listener is abandoned.
     */
    private void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            //noinspection deprecation
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Null before initPlayer, after releasePlayer, and until the selector has mapped tracks for
     * the current source. Every track method returns early on null.
     */
    private MappingTrackSelector.MappedTrackInfo getMappedTrackInfo() {
        return trackSelector != null ? trackSelector.getCurrentMappedTrackInfo() : null;
    }

    /**
     * Lazily shared factory for the sidecar subtitle sources, reading through the same data source
     * factory as the main media.
     */
    private SingleSampleMediaSource.Factory getCacheDataSourceFactory() {
        if (cacheDataSourceFactory == null) {
            cacheDataSourceFactory = new SingleSampleMediaSource.Factory(getDataSourceFactory());
        }
        return cacheDataSourceFactory;
    }

    /**
     * A pending seek wins over the live position, so a position saved before release is what
     * callers see. Status 5 reports the duration instead of querying the player.
     */
    private int getPlaybackPosition() {
        if (pendingSeekPosition != -1) return pendingSeekPosition;
        if (getPlaybackState() == 5) return duration;
        return (player != null) ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Numbers every track of the audio, video and text renderers in renderer, group, track order,
     * which is the same numbering selectTrack and deselectTrack walk. Example: renderer 0 is video
     * with one group of 2 tracks and renderer 1 is audio with one group of 3 tracks. Tracks are
     * then numbered 0 and 1 for video and 2 to 4 for audio, so (1, 0, 2) gives 4. If no match is
     * found, the last index reached is returned, which is -1 when there are no tracks at all.
     */
    private static int getFlatTrackIndex(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex, int groupIndex, int trackIndex) {
        int count = mappedTrackInfo.getRendererCount();
        int resultIndex = -1;
        for (int i = 0; i < count; i++) {
            if (isSupportedTrackType(mappedTrackInfo.getRendererType(i))) {
                TrackGroupArray group = mappedTrackInfo.getTrackGroups(i);
                for (int j = 0; j < group.length; j++) {
                    TrackGroup trackGroup = group.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        resultIndex++;
                        if (i == rendererIndex && j == groupIndex && k == trackIndex) {
                            return resultIndex;
                        }
                    }
                }
            }
        }
        return resultIndex;
    }

    // audio, video and text renderers
    private static boolean isSupportedTrackType(int type) {
        return type == C.TRACK_TYPE_AUDIO ||
                type == C.TRACK_TYPE_VIDEO ||
                type == C.TRACK_TYPE_TEXT;
    }

    /**
     * Receives the cue list from the player's text output and forwards it to playerControl. With
     * no playerControl the cues are dropped.
     */
    private void notifyCues(List cues) {
        if (playerControl != null) playerControl.onCues(cues);
    }

    private void pauseInternal(boolean byUser) {
        player.setPlayWhenReady(false);
        // Sets the 0x10 bit only for a user pause and clears it otherwise. Focus regain and other
        // non-user starts therefore resume after a system pause but not after a user pause.
        stateFlags = (stateFlags & ~0x10) | (byUser ? 0x10 : 0);
        notifyStateChanged();
    }

    /**
     * Re-enables every supported track type and clears overrides before the player is reset, so
     * the next prepared source starts with default track selection.
     */
    private void suspendPlayback() {
        setAllTrackTypesEnabled(true);
        player.stop(true);
    }

    /**
     * Applies to every renderer of the given type, not just the first one. Any selection override
     * on those renderers is removed, and the change is dropped silently when no tracks are mapped
     * yet.
     */
    private void setTrackTypeEnabled(int trackType, boolean enabled) {
        if (!isSupportedTrackType(trackType)) return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        int count = mappedTrackInfo.getRendererCount();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.getRendererType(i) == trackType) {
                parametersBuilder
                        .clearSelectionOverrides(i)
                        .setRendererDisabled(i, !enabled);
            }
        }

        trackSelector.setParameters(parametersBuilder);
    }

    private void setAllTrackTypesEnabled(boolean enabled) {
        setTrackTypeEnabled(C.TRACK_TYPE_VIDEO, enabled);
        setTrackTypeEnabled(C.TRACK_TYPE_AUDIO, enabled);
        setTrackTypeEnabled(C.TRACK_TYPE_TEXT, enabled);
    }

    /**
     * With retainPosition, the current position is kept as a pending seek, unless one is already
     * pending or the state is 5. start later consumes it. The player is then paused, stopped and
     * prepared again, and autoStart becomes prepareSource's flag for starting on ready. async only
     * decides whether progress updates are stopped first.
     */
    private void resetState(boolean async, boolean retainPosition, boolean autoStart) {
        if (!retainPosition) pendingSeekPosition = -1;
        if (player != null) {
            if (retainPosition && pendingSeekPosition == -1 && getPlaybackState() != 5) {
                pendingSeekPosition = getCurrentPosition();
            }
            if (async) stopProgressUpdates();
            // Clears the user-stop bit so the re-prepared source can start on its own.
            stateFlags &= ~0x10;
            pause(false);
            suspendPlayback();
            prepareSource(autoStart);
        }
    }

    private void seekToTrack(int pos) {
        player.seekTo(convertPosition(pos));
    }

    /**
     * Puts the state at 1 while the source loads. The STATE_READY handler moves it to 2 and starts
     * playback when the high bit was set here. Without a source, the state drops to 0 and nothing
     * is prepared.
     */
    private void prepareSource(boolean append) {
        if (playerControl != null) playerControl.setPlayerReleased(false);

        if (sourceUri != null) {
            // the high bit asks for playback to start once the source is prepared
            stateFlags = append ?
                    stateFlags | 0x80000000 :
                    stateFlags & 0x7fffffff;
            setPlaybackState(1);
            MediaSource source = getMediaSourceFactory(sourceUri)
                    .createMediaSource(sourceUri);
            if (subtitles != null && !subtitles.isEmpty()) {
                int size = subtitles.size();
                // Slot 0 holds the main media and each subtitle follows in map order.
                // MergingMediaSource plays them as one timeline, so the text tracks appear beside
                // the video's own.
                MediaSource[] captionSources = new MediaSource[size + 1];
                captionSources[0] = source;
                SingleSampleMediaSource.Factory captionFactory = getCacheDataSourceFactory();
                for (int i = 0; i < size; i++) {
                    captionSources[i + 1] = captionFactory.createMediaSource(
                            subtitles.keyAt(i),
                            Format.createTextSampleFormat(null, subtitles.valueAt(i)[0], 0, subtitles.valueAt(i)[1]),
                            C.TIME_UNSET);
                }
                source = new MergingMediaSource(captionSources);
            }
            player.prepare(source);
        } else {
            setPlaybackState(0);
        }
    }

    @Override
    public boolean isReady() {
        return player != null;
    }

    @Override
    public boolean stop() {
        boolean stopped = super.stop();
        if (stopped) {
            stateFlags |= 0x10;
            notifyStateChanged();
        }
        return stopped;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (player != null) player.setVideoSurface(surface);
    }

    @Override
    public void setSource(Uri uri) {
        // Subtitles belong to one source, so they are dropped before the base class switches the
        // URI.
        if (subtitles != null) subtitles.clear();
        super.setSource(uri);
    }

    @Override
    public void initPlayer(Surface surface) {
        // Builds the player only when none exists, a source is set, a surface is given whenever
        // playerControl is present, and the user-stop bit is clear. A second call while a player
        // exists does nothing.
        if (player == null && sourceUri != null && (playerControl == null || surface != null)
                && (stateFlags & 0x10) == 0) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            trackSelector = new DefaultTrackSelector(context);
            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.setVideoSurface(surface);
            player.setAudioAttributes(AUDIO_ATTRIBUTES, false);
            // Reapplies the stored speed and looping choice to the new player, since releasePlayer
            // discarded the previous one.
            setSpeed(speed);
            player.setRepeatMode(isLooping() ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.EventListener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int reason) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    // An automatic transition is treated as the end of playback. With
                    // REPEAT_MODE_ONE, each loop back to the start reports it.
                    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) onPlaybackEnded();
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    int messageId;
                    // Source errors get the load-failure message and every other error type gets
                    // the generic one. A snackbar is used when playerControl exists, otherwise a
                    // toast.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                        messageId = R.string.failedToLoadThisVideo;
                    } else {
                        messageId = R.string.unknownErrorOccurredWhenVideoIsPlaying;
                    }
                    ExoVideoPlayer self = ExoVideoPlayer.this;
                    if (self.playerControl != null) {
                        AppUtils.showSnackbar(self.playerControl, messageId, Snackbar.LENGTH_SHORT);
                    } else {
                        Toast.makeText(self.context, messageId, Toast.LENGTH_SHORT).show();
                    }
                    // Captured before the state becomes -1. That error state is what makes the
                    // next start call player.retry() instead of requesting focus. The pause is not
                    // marked as a user pause, so a later non-user start can still run.
                    boolean wasPlaying = self.isPlaying();
                    self.setPlaybackState(-1);
                    if (wasPlaying) {
                        self.pauseInternal(false);
                    }
                }

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    // An empty timeline carries no duration, so it is ignored. An unknown duration
                    // (C.TIME_UNSET) is stored as -1.
                    if (timeline.isEmpty()) return;

                    ExoVideoPlayer self = ExoVideoPlayer.this;
                    if ((self.stateFlags & 8) == 0)
                        self.stateFlags |= 8;
                    long duration = self.player.getDuration();
                    self.setDuration(duration == C.TIME_UNSET ? -1 : (int) duration);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @SuppressLint("SwitchIntDef")
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Buffering is refreshed on every state report, including transitions this
                    // switch ignores.
                    setBuffering(playbackState == Player.STATE_BUFFERING);
                    switch (playbackState) {
                        case Player.STATE_READY:
                            // Only the first READY after prepareSource or a retry finds state 1.
                            // Later READY reports, for example after a seek, leave the state
                            // alone. The mute choice is applied here because the renderers now
                            // exist.
                            if (getPlaybackState() == 1) {
                                applyMuteChoice(AppUtils.muteChoice);
                                setPlaybackState(2);
                                if ((stateFlags & 0x80000000) != 0) {
                                    start(false);
                                }
                            }
                            break;
                        case Player.STATE_ENDED:
                            complete();
                            break;
                    }
                }
            });
            player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                @Override
                public void onRenderedFirstFrame() {
                    com.google.android.exoplayer2.video.VideoListener.super.onRenderedFirstFrame();
                }

                @Override
                public void onSurfaceSizeChanged(int i, int i1) {
                    com.google.android.exoplayer2.video.VideoListener.super.onSurfaceSizeChanged(i, i1);
                }

                @Override
                public void onVideoSizeChanged(VideoSize size) {
                    // Forwards the VideoSize callback to the four-argument overload, so both
                    // callback forms share one size computation.
                    onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Rotations of 90 or 270 degrees swap the sides, so 1920x1080 becomes
                    // 1080x1920. A non-square pixel ratio then scales the width with rounding: 100
                    // wide at ratio 1.337 gives 133.7 + 0.5, truncated to 134.
                    boolean swappedDimensions = unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270;
                    if (swappedDimensions) {
                        int temp = width;
                        //noinspection SuspiciousNameCombination
                        width = height;
                        height = temp;
                    }
                    if (pixelWidthHeightRatio > 0F && pixelWidthHeightRatio != 1F) {
                        width = (int) (width * pixelWidthHeightRatio + .5F);
                    }
                    setVideoSize(width, height);
                }
            });
            player.addTextOutput(ExoVideoPlayer.this::notifyCues);
            // The listeners above are attached first, so the first STATE_READY is caught. Passing
            // true sets the high bit, so playback starts once ready, still subject to audio focus
            // and the user-stop bit.
            prepareSource(true);

            RemoteControlRegistry.register(new ControlMessage(new Messenger(new PlayerHandler(this))));
            // Headphone unplug pauses as a user pause, so a later focus gain does not resume
            // playback.
            becomingNoisyReceiver = new BecomingNoisyReceiver(context) {
                @Override
                public void onActionReceived() {
                    pause(true);
                }
            };
            becomingNoisyReceiver.register(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }
    }

    @Override
    public void clearPlayer(boolean keepPlayer) {
        // Drops any pending seek, re-prepares the current source and starts once it is ready.
        // keepPlayer only decides whether progress updates are stopped.
        resetState(keepPlayer, false, true);
    }

    @Override
    public void setSpeed(float speed) {
        // A speed equal to defaultSpeed changes nothing, not even the stored field. Otherwise the
        // speed is stored, and it reaches the player and the base class only when a player exists.
        // initPlayer later reapplies the stored value through this method.
        if (speed != defaultSpeed) {
            this.speed = speed;
            if (player != null) {
                player.setPlaybackParameters(new PlaybackParameters(this.speed));
                super.setSpeed(speed);
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // The repeat mode is pushed to a live player immediately. The base class keeps the choice
        // so that initPlayer can apply it to the next player.
        if (looping != isLooping()) {
            if (player != null) {
                player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            }
            super.setLooping(looping);
        }
    }

    @Override
    public void start(boolean fromUser) {
        int state = getPlaybackState();
        if (player == null) {
            // Without a player only a user start does anything. Clearing 0x10 first is
            // required, since initPlayer refuses to build while it is set.
            if (fromUser) {
                if (state != 5 || isLooping() || !hasSource() || player == null) {
                    stateFlags &= ~0x10;
                    prepare(true);
                }
            }
            return;
        }
        // A non-user start is ignored after a user pause or stop, so focus gain never overrides
        // the user.
        if (!fromUser && (stateFlags & 0x10) != 0) return;

        int focusResult;
        if (state == -1) {
            // From the error state, the source is retried with the start bit set and state 1. The
            // READY handler then calls start again rather than starting here.
            stateFlags |= 0x80000000;
            setPlaybackState(1);
            player.retry();
            return;
        }
        // Only states 2, 4 and 5 go on to request audio focus. Any other state returns without
        // starting.
        if (!(state == 2 || state == 4
                || state == 5 && (isLooping() || !hasSource() || getPlaybackState() == 5))) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusResult = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            focusResult = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A refused or delayed grant returns here without starting; after a delayed grant the gain
        // callback calls play(false) once focus arrives.
        if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;

        // Undoes any earlier ducking before playback resumes.
        if (player.getVolume() != 1F) {
            player.setVolume(1F);
        }
        player.setPlayWhenReady(true);
        // The pending seek is consumed only here, after focus is granted. Until then
        // getCurrentPosition keeps reporting it.
        if (pendingSeekPosition != -1) {
            seekToTrack(pendingSeekPosition);
            pendingSeekPosition = -1;
        } else if (state == 5) {
            seekToTrack(0);
        }
        // Clearing the user bit lets later focus changes pause and resume again. The media button
        // receiver is registered on every successful start.
        stateFlags &= ~0x10;
        startProgressUpdates();
        audioManager.registerMediaButtonEventReceiver(MEDIA_BUTTON_RECEIVER);
    }

    @Override
    public int getCurrentPosition() {
        // The raw position, which may be a pending seek, is passed through convertPosition, as the
        // buffered position is.
        return convertPosition(getPlaybackPosition());
    }

    @Override
    public int getBufferedPosition() {
        return (player != null) ? convertPosition((int) player.getBufferedPosition()) : 0;
    }

    @Override
    public void selectTrack(int pos) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        int count = mappedTrackInfo.getRendererCount();
        int resultIndex = -1, mapRenderer = -1;
        int mapIndex = -1, mapTrack = -1;
        search:
        while (mapRenderer < count - 1) {
            mapRenderer++;
            if (isSupportedTrackType(mappedTrackInfo.getRendererType(mapRenderer))) {
                TrackGroupArray group = mappedTrackInfo.getTrackGroups(mapRenderer);
                for (mapIndex = 0; mapIndex < group.length; mapIndex++) {
                    TrackGroup trackGroup = group.get(mapIndex);
                    for (mapTrack = 0; mapTrack < trackGroup.length; mapTrack++) {
                        if (++resultIndex == pos) {
                            break search;
                        }
                    }
                }
            }
        }
        if (resultIndex == pos) {
            // The whole track type goes through setTrackTypeEnabled first. Then the override for
            // the chosen group and track is applied through a fresh builder.
            setTrackTypeEnabled(mappedTrackInfo.getRendererType(mapRenderer), true);
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setSelectionOverride(mapRenderer, mappedTrackInfo.getTrackGroups(mapRenderer),
                            new DefaultTrackSelector.SelectionOverride(mapIndex, mapTrack)));
        }
    }

    /**
     * Built once from the first caller's context and getUserAgent(), then shared through the static
     * field.
     */
    public DataSource.Factory getDataSourceFactory() {
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(context,
                    new DefaultHttpDataSourceFactory(getUserAgent()));
        }
        return dataSourceFactory;
    }

    @Override
    public boolean hasTrack(int type) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return false;

        int renderType = AppUtils.toExoTrackType(type);
        if (renderType == -1) return false;
        int count = mappedTrackInfo.getRendererCount();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.getRendererType(i) == renderType) {
                TrackGroupArray group = mappedTrackInfo.getTrackGroups(i);
                for (int j = 0; j < group.length; j++) {
                    if (group.get(j).length > 0)
                        return true;
                }
            }
        }
        return false;
    }

    public String getUserAgent() {
        // Computed once and then cached: playerControl's user agent when present, otherwise one
        // built from the app's label. getDataSourceFactory reads it for the shared HTTP factory.
        return (userAgent == null) ?
                (userAgent = playerControl != null ? playerControl.userAgent :
                Util.getUserAgent(context, context.getApplicationInfo()
                        .loadLabel(context.getPackageManager()).toString())) : userAgent;
    }

    @Override
    public int getTrackIndex(int type) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return -1;
        int renderType = AppUtils.toExoTrackType(type);
        if (renderType == -1) return -1;

        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        int count = mappedTrackInfo.getRendererCount();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.getRendererType(i) == renderType &&
                    !parameters.getRendererDisabled(i)) {
                TrackGroupArray group = mappedTrackInfo.getTrackGroups(i);
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, group);
                if (override != null) {
                    // Only the first track of the override is reported, which matches selectTrack
                    // always creating single-track overrides.
                    return getFlatTrackIndex(mappedTrackInfo, i, override.groupIndex, override.tracks[0]);
                }
                TrackGroupArray currentGroup = player.getCurrentTrackGroups();
                for (int j = 0; j < currentGroup.length; j++) {
                    TrackGroup currentTrackGroup = currentGroup.get(j);
                    int groupIndex = group.indexOf(currentTrackGroup);
                    if (groupIndex != -1) {
                        TrackSelectionArray trackSelectionArray = player.getCurrentTrackSelections();
                        for (int k = 0; k < trackSelectionArray.length; k++) {
                            TrackSelection trackSelection = trackSelectionArray.get(k);
                            if (trackSelection != null && trackSelection.getTrackGroup() == currentTrackGroup) {
                                return getFlatTrackIndex(mappedTrackInfo, i, groupIndex, trackSelection.getIndexInTrackGroup(((ExoTrackSelection) trackSelection).getSelectedIndex()));
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void seekTo(int position, boolean fromUser) {
        // While playing, the seek is applied at once. Otherwise it is stored and start is tried.
        // If start returns early, for example when focus is refused, the position stays pending
        // for the next successful start.
        if (isPlaying()) {
            seekToTrack(position);
        } else {
            pendingSeekPosition = position;
            start(fromUser);
        }
    }

    @Override
    public void pause(boolean byUser) {
        // Does nothing when not playing, so the user bit is not set by pausing an already paused
        // player.
        if (isPlaying()) pauseInternal(byUser);
    }

    @Override
    public void deselectTrack(int pos) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        int count = mappedTrackInfo.getRendererCount();
        int resultIndex = -1, mapRenderer = -1;
        search:
        while (mapRenderer < count - 1) {
            mapRenderer++;
            if (isSupportedTrackType(mappedTrackInfo.getRendererType(mapRenderer))) {
                TrackGroupArray group = mappedTrackInfo.getTrackGroups(mapRenderer);
                for (int j = 0; j < group.length; j++) {
                    TrackGroup trackGroup = group.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        if (++resultIndex == pos) {
                            break search;
                        }
                    }
                }
            }
        }
        if (resultIndex == pos) {
            setTrackTypeEnabled(mappedTrackInfo.getRendererType(mapRenderer), false);
        }
    }

    /**
     * Reuses the cached factory only when it has the class this URI needs. Switching from an HLS
     * URI to a DASH URI therefore replaces it. Content types outside the four handled here throw
     * IllegalStateException.
     */
    MediaSourceFactory getMediaSourceFactory(Uri uri) {
        if (customMediaSourceFactory != null) {
            return customMediaSourceFactory;
        }
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                return (mediaSourceFactory instanceof DashMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new DashMediaSource.Factory(getDataSourceFactory()));
            case C.TYPE_SS:
                return (mediaSourceFactory instanceof SsMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new SsMediaSource.Factory(getDataSourceFactory()));
            case C.TYPE_HLS:
                return (mediaSourceFactory instanceof HlsMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new HlsMediaSource.Factory(getDataSourceFactory()));
            case C.TYPE_OTHER:
                return (mediaSourceFactory instanceof ProgressiveMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new ProgressiveMediaSource.Factory(getDataSourceFactory()));
            default:
                throw new IllegalStateException("Unsupported media stream type: " + type);
        }
    }

    @Override
    public void releasePlayer(boolean paused) {
        boolean release = player != null;
        if (playerControl != null) playerControl.setPlayerReleased(release);

        if (release) {
            boolean isPlaying = isPlaying();
            if (pendingSeekPosition == -1 && getPlaybackState() != 5) {
                pendingSeekPosition = getCurrentPosition();
            }
            stopProgressUpdates();
            if (isPlaying) {
                player.setPlayWhenReady(false);
                stateFlags = (stateFlags & ~0x10) | (paused ? 0x10 : 0);
            }
            // After release, every player-dependent field is cleared and defaultSpeed goes back to
            // 1. The noisy receiver, created alongside the player in initPlayer, is unregistered.
            // State listeners are notified only when playback actually stopped.
            player.stop(false);
            player.release();
            player = null;
            trackSelector = null;
            mediaSourceFactory = null;
            defaultSpeed = 1F;

            releaseAudioFocus();
            becomingNoisyReceiver.unregister();
            becomingNoisyReceiver = null;

            if (isPlaying) notifyStateChanged();
        }
    }
}

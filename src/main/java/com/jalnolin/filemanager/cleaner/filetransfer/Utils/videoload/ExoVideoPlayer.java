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

import c.e.g_2;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.BecomingNoisyReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.ControlMessage;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.n0.RemoteControlRegistry;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.l_2;

import d.g.b.b.j1.k0;
import d.g.b.b.j1.l0;
import d.g.b.b.l1.c_2;
import d.g.b.b.l1.e_2;
import d.g.b.b.l1.h_2;
import d.g.b.b.m0;
import d.g.b.b.n0;
import d.g.b.b.w0;
import d.g.b.b.x0;

import java.util.List;

public class ExoVideoPlayer extends BaseVideoPlayer {
    /**
     * Static and created lazily, so every instance shares the first instance's context and app
     * name.
     */
    private static d.g.b.b.j1.j0.b_2 cacheDataSourceFactory;
    private static l_2.a dataSourceFactory;
    private c_2 trackSelector;
    private w0 player;
    private String appName;
    private d.g.b.b.j1.y mediaSourceFactory;
    private d.g.b.b.j1.y customMediaSourceFactory;
    private g_2<Uri, String[]> subtitles;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player.U() != 1F) {
                        player.k0(1F);
                    }
                    play(false);
                    break;
                // Releasing goes through releasePlayer(true), which sets 0x10. The player is then
                // not rebuilt until an explicit play(true).
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (playerControl != null && playerControl.shouldPauseOnFocusLoss()) {
                        pause(true);
                    } else {
                        releasePlayer(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // byUser is false so 0x10 stays clear. The play(false) in the gain case can
                    // then resume; a user pause would block it.
                    pause(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.U() != .5F) {
                        player.k0(.5F);
                    }
                    break;
            }
        }
    };
    private final AudioFocusRequest audioFocusRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AUDIO_ATTRIBUTES.a())
            .setOnAudioFocusChangeListener(audioFocusListener)
            .setAcceptsDelayedFocusGain(true)
            .build() : null;

    public ExoVideoPlayer(Context context) {
        super(context);
    }

    private void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            //noinspection deprecation
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private e_2.a getMappedTrackInfo() {
        return trackSelector != null ? trackSelector.g() : null;
    }

    private d.g.b.b.j1.j0.b_2 getCacheDataSourceFactory() {
        if (cacheDataSourceFactory == null) {
            cacheDataSourceFactory = new d.g.b.b.j1.j0.b_2(getDataSourceFactory());
        }
        return cacheDataSourceFactory;
    }

    /**
     * A pending seek wins over the live position, so a position saved before release is what
     * callers see. Status 5 reports lastPosition instead of querying the player.
     */
    private int getPlaybackPosition() {
        if (pendingSeekPosition != -1) return pendingSeekPosition;
        if (getState() == 5) return lastPosition;
        return (player != null) ? (int) player.getCurrentPosition() : 0;
    }

    /**
     * Flat index used by selectTrack, deselectTrack and getTrackIndex. It counts every track of
     * the supported renderers in renderer, group, track order. Example: renderer 0 has one group
     * of 2 tracks (indices 0 and 1), and renderer 1 has groups of 1 and 3 tracks (indices 2, then
     * 3 to 5). So renderer 1, group 1, track 2 is index 5. With no match it returns the last
     * index, or -1 when there are no tracks.
     */
    private static int getFlatTrackIndex(e_2.a mappedTrackInfo, int rendererIndex, int groupIndex, int trackIndex) {
        int count = mappedTrackInfo.a();
        int resultIndex = -1;
        for (int i = 0; i < count; i++) {
            if (isSupportedTrackType(mappedTrackInfo.b(i))) {
                l0 group = mappedTrackInfo.c(i);
                for (int j = 0; j < group.l; j++) {
                    k0 trackGroup = group.a(j);
                    for (int k = 0; k < trackGroup.k; k++) {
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
        return type == 1 ||
                type == 2 ||
                type == 3;
    }

    private void notifyCues(List cues) {
        if (playerControl != null) playerControl.onCues(cues);
    }

    private void pauseInternal(boolean byUser) {
        player.e0(false);
        // Bit 0x10 marks a pause by the user, or a stop. While it is set, play(false) returns
        // early and initPlayer builds nothing. Only play(true) or a non-user pause clears it.
        stateFlags = (stateFlags & ~0x10) | (byUser ? 0x10 : 0);
        notifyStateChanged();
    }

    private void suspendPlayback() {
        setAllTrackTypesDisabled(true);
        player.l0(true);
    }

    private void setTrackTypeDisabled(int trackType, boolean disabled) {
        if (!isSupportedTrackType(trackType)) return;
        e_2.a mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        c_2.e_2 parametersBuilder = trackSelector.m();
        int count = mappedTrackInfo.a();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.b(i) == trackType) {
                parametersBuilder
                        .e(i)
                        .i(i, !disabled);
            }
        }

        trackSelector.M(parametersBuilder);
    }

    private void setAllTrackTypesDisabled(boolean disabled) {
        setTrackTypeDisabled(2, disabled);
        setTrackTypeDisabled(1, disabled);
        setTrackTypeDisabled(3, disabled);
    }

    private void resetState(boolean async, boolean retainPosition, boolean autoStart) {
        // retainPosition saves the position before pausing, so the re-prepared source resumes
        // there. Status 5 is not saved because play() restarts it from 0.
        if (!retainPosition) pendingSeekPosition = -1;
        if (player != null) {
            if (retainPosition && pendingSeekPosition == -1 && getState() != 5) {
                pendingSeekPosition = getCurrentPosition();
            }
            if (async) stopProgressUpdates();
            stateFlags &= ~0x10;
            pause(false);
            suspendPlayback();
            prepareSource(autoStart);
        }
    }

    private void seekToTrack(int pos) {
        player.l(convertPosition(pos));
    }

    /**
     * Player-released is cleared first. A null source sets status 0 and prepares nothing.
     */
    private void prepareSource(boolean append) {
        if (playerControl != null) playerControl.setPlayerReleased(false);

        if (sourceUri != null) {
            // the high bit asks for playback to start once the source is prepared
            stateFlags = append ?
                    stateFlags | 0x80000000 :
                    stateFlags & 0x7fffffff;
            setPlaybackStatus(1);
            d.g.b.b.j1.w source = getMediaSourceFactory(sourceUri)
                    .a(sourceUri);
            if (subtitles != null && !subtitles.isEmpty()) {
                int size = subtitles.size();
                // Slot 0 holds the main source and slots 1 to size hold one caption source per
                // subtitle entry. All of them are merged into a single source.
                d.g.b.b.j1.w[] captionSources = new d.g.b.b.j1.w[size + 1];
                captionSources[0] = source;
                d.g.b.b.j1.j0.b_2 captionFactory = getCacheDataSourceFactory();
                for (int i = 0; i < size; i++) {
                    captionSources[i + 1] = captionFactory.a(
                            subtitles.i(i),
                            d.g.b.b.c0.H(null, subtitles.m(i)[0], 0, subtitles.m(i)[1]),
                            -9223372036854775807L);
                }
                source = new d.g.b.b.j1.a0(captionSources);
            }
            player.W(source);
        } else {
            setPlaybackStatus(0);
        }
    }

    @Override
    public boolean isReady() {
        return player != null;
    }

    @Override
    public boolean stop() {
        // A successful stop sets 0x10, blocking play(false) and initPlayer until play(true).
        boolean stopped = super.stop();
        if (stopped) {
            stateFlags |= 0x10;
            notifyStateChanged();
        }
        return stopped;
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (player != null) player.i0(surface);
    }

    @Override
    public void setSource(Uri uri) {
        // Cleared so captions from the previous URI are not merged into the new source.
        if (subtitles != null) subtitles.clear();
        super.setSource(uri);
    }

    @Override
    public void initPlayer(Surface surface) {
        // A surface is required only when playerControl exists. A set 0x10 blocks rebuilding after
        // a user pause, a stop or releasePlayer(true).
        if (player == null && sourceUri != null && (playerControl == null || surface != null)
                && (stateFlags & 0x10) == 0) {
            d.g.b.b.x renderersFactory = new d.g.b.b.x(context)
                    .i(1);
            trackSelector = new c_2(context);
            player = new w0.b_2(context, renderersFactory)
                    .b(trackSelector)
                    .a();
            player.i0(surface);
            player.c0(AUDIO_ATTRIBUTES);
            setSpeed(speed);
            player.g0(isLooping() ? 1 : 0);
            player.I(new n0.a() {
                @Override
                public void D(x0 timeline, Object manifest, int reason) {
                    m0.k(this, timeline, manifest, reason);
                }

                @Override
                public void L(l0 trackGroups, h_2 trackSelections) {
                    m0.l(this, trackGroups, trackSelections);
                }

                @Override
                public void R(boolean isLoading) {
                    m0.a(this, isLoading);
                }

                @Override
                public void c(d.g.b.b.l0 playbackParameters) {
                    m0.c(this, playbackParameters);
                }

                @Override
                public void d(int repeatMode) {
                    m0.d(this, repeatMode);
                }

                @Override
                public void e(boolean shuffleModeEnabled) {
                    m0.b(this, shuffleModeEnabled);
                }

                @Override
                public void f(int reason) {
                    if (reason == 0) onPlaybackEnded();
                }

                @Override
                public void j(d.g.b.b.y error) {
                    int messageId;
                    if (error.k == 0) {
                        messageId = R.string.failedToLoadThisVideo;
                    } else {
                        messageId = R.string.unknownErrorOccurredWhenVideoIsPlaying;
                    }
                    ExoVideoPlayer self = ExoVideoPlayer.this;
                    if (self.playerControl != null) {
                        AppUtils.showSnackbar(self.playerControl, messageId, -1);
                    } else {
                        Toast.makeText(self.context, messageId, Toast.LENGTH_SHORT).show();
                    }
                    boolean wasPlaying = self.isPlaying();
                    // Status is set before pausing. The next play() then sees -1 and takes the
                    // retry path instead of resuming.
                    self.setPlaybackStatus(-1);
                    if (wasPlaying) {
                        self.pauseInternal(false);
                    }
                }

                @Override
                public void l() {
                    m0.i(this);
                }

                @Override
                public void n(x0 timeline, int reason) {
                    if (reason == 1) return;

                    ExoVideoPlayer self = ExoVideoPlayer.this;
                    if ((self.stateFlags & 8) == 0)
                        self.stateFlags |= 8;
                    long duration = self.player.S();
                    // An unknown duration is reported as -1.
                    self.onPositionUpdated(duration == -9223372036854775807L ? -1 : (int) duration);
                }

                @Override
                public void y0(int repeatMode) {
                    m0.h(this, repeatMode);
                }

                @SuppressLint("SwitchIntDef")
                @Override
                public void z(boolean playWhenReady, int playbackState) {
                    // In ExoPlayer, state 2 is buffering, 3 is ready and 4 is ended.
                    setBuffering(playbackState == 2);
                    switch (playbackState) {
                        case 3:
                            // Status 1 is set by prepareSource. Only the first ready state after
                            // preparing moves on, and playback starts only if the start bit was
                            // requested.
                            if (getState() == 1) {
                                setState(AppUtils.pendingState);
                                setPlaybackStatus(2);
                                if ((stateFlags & 0x80000000) != 0) {
                                    play(false);
                                }
                            }
                            break;
                        case 4:
                            stop();
                            break;
                    }
                }
            });
            player.L(new com.google.android.exoplayer2.video.r() {
                @Override
                public void E() {
                    com.google.android.exoplayer2.video.q.a(this);
                }

                @Override
                public void N(int i, int i1) {
                    com.google.android.exoplayer2.video.q.b(this, i, i1);
                }

                @Override
                public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // A 90 or 270 degree rotation swaps width and height before the aspect
                    // correction.
                    boolean swappedDimensions = unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270;
                    if (swappedDimensions) {
                        int temp = width;
                        //noinspection SuspiciousNameCombination
                        width = height;
                        height = temp;
                    }
                    if (pixelWidthHeightRatio > 0F && pixelWidthHeightRatio != 1F) {
                        // Non-square pixels widen the width, rounded to nearest. Example: 720 by
                        // 576 at ratio 1.4222 gives 720 * 1.4222 + 0.5 = 1024.5, stored as 1024.
                        width = (int) (width * pixelWidthHeightRatio + .5F);
                    }
                    setVideoSize(width, height);
                }
            });
            player.K(ExoVideoPlayer.this::notifyCues);
            prepareSource(true);

            RemoteControlRegistry.register(new ControlMessage(new Messenger(new PlayerHandler(this))));
            becomingNoisyReceiver = new BecomingNoisyReceiver(context) {
                @Override
                public void onActionReceived() {
                    pause(true);
                }
            };
            becomingNoisyReceiver.register("android.media.AUDIO_BECOMING_NOISY");
        }
    }

    @Override
    public void clearPlayer(boolean keepPlayer) {
        // keepPlayer is passed as async, which only decides whether progress updates are stopped.
        resetState(keepPlayer, false, true);
    }

    @Override
    public void setSpeed(float speed) {
        if (speed != defaultSpeed) {
            this.speed = speed;
            if (player != null) {
                player.f0(new d.g.b.b.l0(this.speed));
                super.setSpeed(speed);
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // Stored even without a player; initPlayer applies it when the player is built.
        if (looping != isLooping()) {
            if (player != null) {
                player.g0(looping ? 1 : 0);
            }
            super.setLooping(looping);
        }
    }

    @Override
    public void play(boolean pendingStart) {
        int state = getState();
        if (player == null) {
            // Without a player only a pending start does anything. Clearing 0x10 first is
            // required, since initPlayer refuses to build while it is set.
            if (pendingStart) {
                if (state != 5 || isLooping() || !isPrepared() || player == null) {
                    stateFlags &= ~0x10;
                    prepare(true);
                }
            }
            return;
        }
        // A non-pending play is ignored after a user pause or stop, so focus gain never overrides
        // the user.
        if (!pendingStart && (stateFlags & 0x10) != 0) return;

        int focusResult;
        // Status -1 is set by the error callback. The retry sets the start bit, so the ready
        // callback starts playback once preparation completes again.
        if (state == -1) {
            stateFlags |= 0x80000000;
            setPlaybackStatus(1);
            player.a0();
            return;
        }
        // Only statuses 2, 4 and 5 get past this point; anything else, such as status 1 while
        // preparing, returns.
        if (!(state == 2 || state == 4
                || state == 5 && (isLooping() || !isPrepared() || getState() == 5))) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusResult = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            focusResult = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A delayed grant returns here without starting; the gain callback calls play(false) once
        // focus arrives.
        if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_FAILED &&
                focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;

        if (player.U() != 1F) {
            player.k0(1F);
        }
        player.e0(true);
        // A pending seek is consumed exactly once. Without one, status 5 restarts from 0.
        if (pendingSeekPosition != -1) {
            seekToTrack(pendingSeekPosition);
            pendingSeekPosition = -1;
        } else if (state == 5) {
            seekToTrack(0);
        }
        stateFlags &= ~0x10;
        startProgressUpdates();
        audioManager.registerMediaButtonEventReceiver(MEDIA_BUTTON_RECEIVER);
    }

    @Override
    public int getCurrentPosition() {
        return convertPosition(getPlaybackPosition());
    }

    @Override
    public int getBufferedPosition() {
        return (player != null) ? convertPosition((int) player.P()) : 0;
    }

    @Override
    public void selectTrack(int pos) {
        e_2.a mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        int count = mappedTrackInfo.a();
        int resultIndex = -1, mapRenderer = -1;
        int mapIndex = -1, mapTrack = -1;
        // Walks the same order as getFlatTrackIndex, so pos means the same thing in both. A pos
        // past the last track leaves resultIndex below pos, so nothing changes. pos is expected to
        // be zero or more.
        search:
        while (mapRenderer < count - 1) {
            mapRenderer++;
            if (isSupportedTrackType(mappedTrackInfo.b(mapRenderer))) {
                l0 group = mappedTrackInfo.c(mapRenderer);
                for (mapIndex = 0; mapIndex < group.l; mapIndex++) {
                    k0 trackGroup = group.a(mapIndex);
                    for (mapTrack = 0; mapTrack < trackGroup.k; mapTrack++) {
                        if (++resultIndex == pos) {
                            break search;
                        }
                    }
                }
            }
        }
        if (resultIndex == pos) {
            // The whole track type goes through setTrackTypeDisabled first. Then the override for
            // the chosen group and track is applied through a fresh builder.
            setTrackTypeDisabled(mappedTrackInfo.b(mapRenderer), true);
            trackSelector.M(trackSelector.m()
                    .j(mapRenderer, mappedTrackInfo.c(mapRenderer),
                            new c_2.f_2(mapIndex, mapTrack)));
        }
    }

    /**
     * Built once from the first caller's context and getAppName(), then shared through the static
     * field.
     */
    public l_2.a getDataSourceFactory() {
        if (dataSourceFactory == null) {
            dataSourceFactory = new com.google.android.exoplayer2.upstream.s(context,
                    new com.google.android.exoplayer2.upstream.u(getAppName()));
        }
        return dataSourceFactory;
    }

    @Override
    public boolean hasTrackType(int type) {
        e_2.a mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return false;

        int renderType = AppUtils.mapEdgeToDirection(type);
        if (renderType == -1) return false;
        int count = mappedTrackInfo.a();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.b(i) == renderType) {
                l0 group = mappedTrackInfo.c(i);
                for (int j = 0; j < group.l; j++) {
                    if (group.a(j).k > 0)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Cached on first call. A later playerControl name is never picked up.
     */
    public String getAppName() {
        return (appName == null) ?
                (appName = playerControl != null ? playerControl.appName :
                d.g.b.b.m1.g0.Y(context, context.getApplicationInfo()
                        .loadLabel(context.getPackageManager()).toString())) : appName;
    }

    /**
     * A renderer's selection override takes precedence. Otherwise the current track groups are
     * matched against the mapped ones to find the active track. Returns a flat index, or -1.
     */
    @Override
    public int getTrackIndex(int type) {
        e_2.a mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return -1;
        int renderType = AppUtils.mapEdgeToDirection(type);
        if (renderType == -1) return -1;

        c_2.d_2 parameters = trackSelector.w();
        int count = mappedTrackInfo.a();
        for (int i = 0; i < count; i++) {
            if (mappedTrackInfo.b(i) == renderType &&
                    !parameters.k(i)) {
                l0 group = mappedTrackInfo.c(i);
                c_2.f_2 override = parameters.t(i, group);
                if (override != null) {
                    return getFlatTrackIndex(mappedTrackInfo, i, override.k, override.l[0]);
                }
                l0 currentGroup = player.Q();
                for (int j = 0; j < currentGroup.l; j++) {
                    k0 currentTrackGroup = currentGroup.a(j);
                    int groupIndex = group.d(currentTrackGroup);
                    if (groupIndex != -1) {
                        h_2 trackSelectionArray = player.R();
                        for (int k = 0; k < trackSelectionArray.a; k++) {
                            d.g.b.b.l1.g_2 trackSelection = trackSelectionArray.a(k);
                            if (trackSelection != null && trackSelection.b() == currentTrackGroup) {
                                return getFlatTrackIndex(mappedTrackInfo, i, groupIndex, trackSelection.g(trackSelection.c()));
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void seekTo(int position, boolean resume) {
        // When not playing, the position is stored and handed to play(), which seeks after
        // starting.
        if (isPlaying()) {
            seekToTrack(position);
        } else {
            pendingSeekPosition = position;
            play(resume);
        }
    }

    @Override
    public void pause(boolean byUser) {
        if (isPlaying()) pauseInternal(byUser);
    }

    @Override
    public void deselectTrack(int pos) {
        e_2.a mappedTrackInfo = getMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        int count = mappedTrackInfo.a();
        int resultIndex = -1, mapRenderer = -1;
        // Same flat walk as selectTrack, but it only undoes the type-wide setting for the matching
        // renderer type.
        search:
        while (mapRenderer < count - 1) {
            mapRenderer++;
            if (isSupportedTrackType(mappedTrackInfo.b(mapRenderer))) {
                l0 group = mappedTrackInfo.c(mapRenderer);
                for (int j = 0; j < group.l; j++) {
                    k0 trackGroup = group.a(j);
                    for (int k = 0; k < trackGroup.k; k++) {
                        if (++resultIndex == pos) {
                            break search;
                        }
                    }
                }
            }
        }
        if (resultIndex == pos) {
            setTrackTypeDisabled(mappedTrackInfo.b(mapRenderer), false);
        }
    }

    /**
     * A custom factory always wins. The cached factory is reused only while the stream type stays
     * the same; another type replaces it, and an unknown type throws.
     */
    d.g.b.b.j1.y getMediaSourceFactory(Uri uri) {
        if (customMediaSourceFactory != null) {
            return customMediaSourceFactory;
        }
        int type = d.g.b.b.m1.g0.b0(uri, null);
        switch (type) {
            case 0:
                return (mediaSourceFactory instanceof DashMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new DashMediaSource.Factory(getDataSourceFactory()));
            case 1:
                return (mediaSourceFactory instanceof SsMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new SsMediaSource.Factory(getDataSourceFactory()));
            case 2:
                return (mediaSourceFactory instanceof HlsMediaSource.Factory) ? mediaSourceFactory :
                        (mediaSourceFactory = new HlsMediaSource.Factory(getDataSourceFactory()));
            case 3:
                return (mediaSourceFactory instanceof d.g.b.b.j1.c0.a) ? mediaSourceFactory :
                        (mediaSourceFactory = new d.g.b.b.j1.c0.a(getDataSourceFactory()));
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
            // Saved before the player is dropped so the next initPlayer and play() resume at the
            // same point. Status 5 is skipped because it restarts from 0.
            if (pendingSeekPosition == -1 && getState() != 5) {
                pendingSeekPosition = getCurrentPosition();
            }
            stopProgressUpdates();
            if (isPlaying) {
                player.e0(false);
                // When paused is true this sets 0x10, so initPlayer will not silently rebuild the
                // player.
                stateFlags = (stateFlags & ~0x10) | (paused ? 0x10 : 0);
            }
            player.l0(false);
            player.Y();
            player = null;
            trackSelector = null;
            mediaSourceFactory = null;
            defaultSpeed = 1F;

            releaseAudioFocus();
            // becomingNoisyReceiver is created together with the player in initPlayer, so it is
            // non-null whenever player was non-null.
            becomingNoisyReceiver.unregister();
            becomingNoisyReceiver = null;

            if (isPlaying) notifyStateChanged();
        }
    }
}

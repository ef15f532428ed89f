/*
 * Builds and posts a media-style playback notification for the track MusicService is playing.
 * updateNotification collects the song, the play state and the click and delete intents, tries the
 * file's embedded picture, and calls buildNotification at once. When the file has no embedded
 * picture, a Glide load of the MediaStore album art calls buildNotification a second time once the
 * bitmap arrives, but only if that song is still current. buildNotification adds previous,
 * play/pause, next and quit actions, each sending an action string to MusicService. It posts only
 * while isStopped() is false.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import kotlin.jvm.internal.Ref;

public final class CompatNotificationBuilder extends NotificationManagerBase {
    /**
     * Wraps the action string in an explicit intent aimed at MusicService. The request code is
     * always 0, so the PendingIntents for previous, next and so on stay distinct only because
     * their actions differ, and the action is part of a PendingIntent's identity.
     */
    private final PendingIntent createActionIntent(String action) {
        MusicService musicService = getService();
        ComponentName service = new ComponentName(musicService, MusicService.class);

        Intent intent = new Intent(action);
        intent.setComponent(service);
        return PendingIntent.getService(getService(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The lock covers only this call; the Glide callback that rebuilds the notification later runs
     * outside it.
     */
    @Override
    public synchronized void updateNotification() {
        // Re-enables posting, so the isStopped() check at the end of buildNotification lets this
        // update through even after an earlier stop.
        setStopped(false);
        MusicService songService = getService();
        // A current song is required here, since its path, album id and titles are read below
        // without a null check.
        MediaItem song = songService.getCurrentSong();
        MusicService playingService = getService();
        boolean isPlaying = playingService.isPlaying();

        // The icon shows what a tap will do: pause while playing, play while paused.
        int playPauseIcon = isPlaying ? R.drawable.ic_pause_xplayer : R.drawable.ic_play_xplayer;
        MusicService activityService = getService();
        Intent action = new Intent(activityService, MusicViewActivity.class);
        // NEW_TASK is needed because the activity is started from a service context; CLEAR_TOP
        // reuses a MusicViewActivity already in the task instead of stacking another one.
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickIntent = PendingIntent.getActivity(getService(), 0, action, PendingIntent.FLAG_IMMUTABLE);
        MusicService deleteService = getService();
        ComponentName service = new ComponentName(deleteService, MusicService.class);
        // Fires when the user dismisses the notification, sending the quit action to MusicService.
        Intent intent = new Intent(MusicService.ACTIONS.getActionQuit());
        intent.setComponent(service);
        PendingIntent deleteIntent = PendingIntent.getService(getService(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // A mutable holder is used because the lambda below cannot reassign a captured local
        // variable, yet must read the bitmap Glide stores.
        Ref.ObjectRef<Bitmap> ref = new Ref.ObjectRef<>();
        ref.element = extractEmbeddedArt(song.getPath());
        // The MediaStore album art is requested only when the file has no embedded picture. It
        // arrives later, and its callback builds the notification again with it.
        if (ref.element == null) {
            Uri artworkUri = getAlbumArtUri(song.getAlbumId());
            Service glideService = getService();
            // The reference comparison drops art that arrives after the track has changed, so a
            // slow load cannot overwrite the newer song's notification.
            Glide.with(glideService.getApplicationContext()).asBitmap().load(artworkUri).into(new ArtworkTarget(ref, () -> {
                if (song == getService().getCurrentSong()) {
                    buildNotification(ref.element, 0, playPauseIcon, song, clickIntent, deleteIntent, isPlaying);
                }
            }));
        }

        // Runs before any album art arrives, with either the embedded bitmap or null; on null
        // buildNotification shows the default image, so a notification appears without waiting for
        // Glide.
        buildNotification(ref.element, 0, playPauseIcon, song, clickIntent, deleteIntent, isPlaying);
    }

    /**
     * Returns null when the file has no embedded picture, when the bytes cannot be decoded, or
     * when any exception is thrown, for example on an unreadable path.
     */
    public final Bitmap extractEmbeddedArt(String path) {
        Bitmap bitmap;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();
            if (embeddedPicture != null) {
                bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
            } else {
                bitmap = null;
            }
        } catch (Exception unused) {
            bitmap = null;
        }
        return bitmap;
    }

    public final Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Both calls in updateNotification pass 0 as color, so the colour applied on older APIs is
     * always 0.
     */
    public final void buildNotification(
            Bitmap bitmap,
            int color,
            int playPauseIcon,
            MediaItem song,
            PendingIntent clickIntent,
            PendingIntent deleteIntent,
            boolean isPlaying
    ) {
        Bitmap defaultBitmap = bitmap;
        // A null bitmap means there is neither embedded art nor album art yet, so the bundled
        // default image is used as the large icon.
        if (bitmap == null) {
            Service bitmapService = getService();
            defaultBitmap = BitmapFactory.decodeResource(bitmapService.getResources(), R.drawable.audio_bg_def);
        }

        String playTitle = getService().getString(R.string.action_play_pause);
        MusicService.MusicActions musicActions = MusicService.ACTIONS;
        PendingIntent playIntent = createActionIntent(musicActions.getActionTogglePause());
        NotificationCompat.Action playAction = new NotificationCompat.Action(playPauseIcon, playTitle, playIntent);

        String prevTitle = getService().getString(R.string.action_previous);
        PendingIntent prevIntent = createActionIntent(musicActions.getActionPrevious());
        NotificationCompat.Action prevAction = new NotificationCompat.Action(R.drawable.ic_previous_video, prevTitle, prevIntent);

        String nextTitle = getService().getString(R.string.action_next);
        PendingIntent nextIntent = createActionIntent(musicActions.getActionNext());
        NotificationCompat.Action nextAction = new NotificationCompat.Action(R.drawable.ic_next_video, nextTitle, nextIntent);

        String quitTitle = getService().getString(R.string.action_quit);
        PendingIntent quitIntent = createActionIntent(musicActions.getActionQuit());
        NotificationCompat.Action dismissAction = new NotificationCompat.Action(R.drawable.ic_close, quitTitle, quitIntent);

        MusicService builderService = getService();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(builderService, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification);

        // The order of addAction fixes the action indices: previous 0, play/pause 1, next 2, quit
        // 3. setShowActionsInCompactView(0, 1, 2) below depends on this order, so reordering
        // changes which buttons the collapsed view shows.
        NotificationCompat.Builder notificationBuilder = builder
                .setSubText(song.getAlbumName())
                .setLargeIcon(defaultBitmap)
                .setContentIntent(clickIntent)
                .setDeleteIntent(deleteIntent)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtistName())
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .addAction(prevAction)
                .addAction(playAction)
                .addAction(nextAction)
                .addAction(dismissAction);

        // MediaStyle and the session token are applied only on API 21 and later. Up to API 26 the
        // colour is also set, but only when the coloured-notification preference is on.
        if (Build.VERSION.SDK_INT >= 21) {
            MusicService sessionService = getService();
            MediaSessionCompat compat = sessionService.getMediaSession();
            notificationBuilder.setStyle(new MediaStyle().setMediaSession(compat.getSessionToken()).setShowActionsInCompactView(0, 1, 2)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            if (Build.VERSION.SDK_INT <= 26) {
                PlayerPreferences.Companion preferencesCompanion = PlayerPreferences.Companion;
                MusicService preferencesService = getService();
                PlayerPreferences preferences = preferencesCompanion.getInstance(preferencesService);
                if (preferences.isColoredNotification()) {
                    notificationBuilder.setColor(color);
                }
            }
        }

        // The check runs after the build, so a stop that lands while the album art is loading
        // stops the late rebuild from posting.
        if (isStopped()) {
            return;
        }

        postNotification(notificationBuilder.build());
    }
}

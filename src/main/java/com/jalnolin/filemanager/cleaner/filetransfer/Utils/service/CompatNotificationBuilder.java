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

import com.bumptech.glide.b_2;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import h.j.b.c_2;
import h.j.b.e_2;

public final class CompatNotificationBuilder extends NotificationManagerBase {
    /**
     * The request code is always 0, so each action must use a distinct action string to get its
     * own PendingIntent.
     */
    private final PendingIntent createActionIntent(String action) {
        MusicService musicService = getService();
        c_2.c(musicService);
        ComponentName service = new ComponentName(musicService, MusicService.class);

        Intent intent = new Intent(action);
        intent.setComponent(service);
        PendingIntent result = PendingIntent.getService(getService(), 0, intent, 0);
        c_2.d(result, "getService(service, 0, intent, 0)");
        return result;
    }

    /**
     * Unlike MusicNotificationBuilder, this method reads the artwork on the calling thread and
     * then builds and posts in the same call.
     */
    @Override
    public synchronized void updateNotification() {
        setStopped(false);
        MusicService songService = getService();
        c_2.c(songService);
        MediaItem song = songService.getCurrentSong();
        MusicService playingService = getService();
        c_2.c(playingService);
        boolean isPlaying = playingService.isPlaying();

        int playPauseIcon = isPlaying ? R.drawable.ic_pause_xplayer : R.drawable.ic_play_xplayer;
        MusicService activityService = getService();
        Intent action = new Intent(activityService, MusicViewActivity.class);
        action.setFlags(335544320);
        PendingIntent clickIntent = PendingIntent.getActivity(getService(), 0, action, 0);
        MusicService deleteService = getService();
        c_2.c(deleteService);
        ComponentName service = new ComponentName(deleteService, MusicService.class);
        Intent intent = new Intent(MusicService.ACTIONS.getActionQuit());
        intent.setComponent(service);
        // This is the delete intent, so swiping the notification away sends the quit action to
        // MusicService.
        PendingIntent deleteIntent = PendingIntent.getService(getService(), 0, intent, 0);
        e_2 ref = new e_2();
        c_2.c(song);
        ref.k = extractEmbeddedArt(song.getData());
        // The MediaStore album art is requested only when the file has no embedded picture. Its
        // callback writes into the same holder that is passed to buildNotification next.
        if (ref.k == null) {
            Uri artworkUri = getAlbumArtUri(song.getAlbumId());
            Service glideService = getService();
            c_2.c(glideService);
            b_2.u(glideService.getApplicationContext()).j().C0(artworkUri).w0(new ArtworkTarget(ref));
        }

        c_2.d(clickIntent, "clickIntent");
        c_2.d(deleteIntent, "deleteIntent");
        // The color is always 0 here, so the tint set on Android 5 to 8.0 with colored
        // notifications on is 0.
        buildNotification((Bitmap) ref.k, 0, playPauseIcon, song, clickIntent, deleteIntent, isPlaying);
    }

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
        Uri uriWithAppendedId = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        c_2.d(uriWithAppendedId, "withAppendedId(sArtworkUri, albumId)");
        return uriWithAppendedId;
    }

    public final void buildNotification(
            Bitmap bitmap,
            int color,
            int playPauseIcon,
            MediaItem song,
            PendingIntent clickIntent,
            PendingIntent deleteIntent,
            boolean isPlaying
    ) {
        c_2.e(clickIntent, "clickIntent");
        c_2.e(deleteIntent, "deleteIntent");

        // The large icon is never left null. Missing artwork is replaced by the decoded
        // audio_bg_def resource.
        Bitmap defaultBitmap = bitmap;
        if (bitmap == null) {
            Service bitmapService = getService();
            c_2.c(bitmapService);
            defaultBitmap = BitmapFactory.decodeResource(bitmapService.getResources(), R.drawable.audio_bg_def);
        }

        Service playService = getService();
        c_2.c(playService);
        String string = playService.getString(R.string.action_play_pause);
        MusicService.MusicActions musicActions = MusicService.ACTIONS;
        PendingIntent intent = createActionIntent(musicActions.getActionTogglePause());
        androidx.core.app.j_2.a playAction = new androidx.core.app.j_2.a(playPauseIcon, string, intent);

        Service prevService = getService();
        c_2.c(prevService);
        String string2 = prevService.getString(R.string.action_previous);
        PendingIntent intent2 = createActionIntent(musicActions.getActionPrevious());
        androidx.core.app.j_2.a prevAction = new androidx.core.app.j_2.a(R.drawable.ic_previous_video, string2, intent2);

        Service nextService = getService();
        c_2.c(nextService);
        String string3 = nextService.getString(R.string.action_next);
        PendingIntent intent3 = createActionIntent(musicActions.getActionNext());
        androidx.core.app.j_2.a nextAction = new androidx.core.app.j_2.a(R.drawable.ic_next_video, string3, intent3);

        Service quitService = getService();
        c_2.c(quitService);
        String string4 = quitService.getString(R.string.action_quit);
        PendingIntent intent4 = createActionIntent(musicActions.getActionQuit());
        androidx.core.app.j_2.a dismissAction = new androidx.core.app.j_2.a(R.drawable.ic_close, string4, intent4);

        MusicService builderService = getService();
        c_2.c(builderService);
        androidx.core.app.j_2.e_2 builder = new androidx.core.app.j_2.e_2(builderService, "playing_notification")
                .H(R.drawable.ic_notification);
        c_2.c(song);

        // Actions are added in the order previous, play/pause, next, quit. Reordering them changes
        // which actions are at positions 0, 1 and 2, which are the indices used in the SDK 21
        // branch.
        androidx.core.app.j_2.e_2 notificationBuilder = builder
                .K(song.getAlbumName())
                .z(defaultBitmap)
                .r(clickIntent)
                .x(deleteIntent)
                .t(song.getTitle())
                .s(song.getArtistName())
                .D(isPlaying)
                .G(false)
                .b(prevAction)
                .b(playAction)
                .b(nextAction)
                .b(dismissAction);

        c_2.d(notificationBuilder, "Builder(\n                service!!, NOTIFICATION_CHANNEL_ID\n            )\n                .setSmallIcon(R.drawable.ic_notification)\n                .setSubText(song!!.albumName)\n                .setLargeIcon(bitmap)\n                .setContentIntent(clickIntent)\n                .setDeleteIntent(deleteIntent)\n                .setContentTitle(song.title)\n                .setContentText(song.artistName)\n                .setOngoing(isPlaying)\n                .setShowWhen(false)\n                .addAction(previousAction)\n                .addAction(playPauseAction)\n                .addAction(nextAction)\n                .addAction(quitAction)");

        // The session-based style and the extra setting are applied only on API 21 and above. The
        // color is set only up to API 26 and only when the colored-notification preference is on.
        if (Build.VERSION.SDK_INT >= 21) {
            MusicService sessionService = getService();
            c_2.c(sessionService);
            MediaSessionCompat compat = sessionService.getMediaSession();
            c_2.c(compat);
            notificationBuilder.J(new androidx.media.i.a().w(compat.c()).x(0, 1, 2)).N(1);
            if (Build.VERSION.SDK_INT <= 26) {
                PlayerPreferences.Companion preferencesCompanion = PlayerPreferences.Companion;
                MusicService preferencesService = getService();
                c_2.c(preferencesService);
                PlayerPreferences preferences = preferencesCompanion.getInstance(preferencesService);
                c_2.c(preferences);
                if (preferences.isColoredNotification()) {
                    notificationBuilder.p(color);
                }
            }
        }

        // If the service was stopped while this notification was being built, it is dropped
        // instead of being posted.
        if (isStopped()) {
            return;
        }

        postNotification(notificationBuilder.c());
    }
}

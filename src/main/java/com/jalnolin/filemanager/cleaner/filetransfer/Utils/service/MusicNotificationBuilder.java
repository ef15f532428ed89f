/*
 * Builds and posts a playback notification from two custom RemoteViews layouts: a compact one, and
 * an expanded one that also shows the album name. updateNotification fills in the titles and wires
 * the previous, play/pause and next buttons to MusicService actions. It then builds the
 * Notification around both layouts and hands off to loadArtwork on the UI thread. loadArtwork
 * places the embedded art, or a default, through showArtwork, which also sets the background, text
 * and icon colours and then posts. When the file has no embedded picture, a Glide album-art load
 * calls showArtwork again with the same layouts and Notification, provided the song is still
 * current.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;

import kotlin.jvm.internal.Ref;

public final class MusicNotificationBuilder extends NotificationManagerBase {
    /**
     * Builds an explicit, immutable service PendingIntent with request code 0. Each caller passes
     * a different action string, which keeps the PendingIntents apart.
     */
    private final PendingIntent buildServiceIntent(Context context, String what, ComponentName comp) {
        Intent intent = new Intent(what);
        intent.setComponent(comp);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Both layouts share the same three PendingIntents, so the button ids must exist in both. No
     * quit button is wired here; quitting is reached only through the delete intent.
     */
    private final void bindControlButtons(RemoteViews notificationLayout, RemoteViews notificationLayoutBig) {
        MusicService musicService = getService();
        ComponentName serviceName = new ComponentName(musicService, MusicService.class);

        MusicService prevService = getService();
        MusicService.MusicActions musicActions = MusicService.ACTIONS;
        PendingIntent prevIntent = buildServiceIntent(prevService, musicActions.getActionPrevious(), serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_prev, prevIntent);
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_prev, prevIntent);

        MusicService playPauseService = getService();
        PendingIntent playPauseIntent = buildServiceIntent(playPauseService, musicActions.getActionTogglePause(), serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_play_pause, playPauseIntent);
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_play_pause, playPauseIntent);

        MusicService nextService = getService();
        PendingIntent nextIntent = buildServiceIntent(nextService, musicActions.getActionNext(), serviceName);
        notificationLayout.setOnClickPendingIntent(R.id.action_next, nextIntent);
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_next, nextIntent);
    }

    /**
     * RemoteViews cannot call setters directly, so setBackgroundColor is invoked by name on each
     * layout's root view.
     */
    private final void applyBackgroundColor(int bgColor, RemoteViews notificationLayout, RemoteViews notificationLayoutBig) {
        notificationLayout.setInt(R.id.root, "setBackgroundColor", bgColor);
        notificationLayoutBig.setInt(R.id.root, "setBackgroundColor", bgColor);
    }

    /**
     * showArtwork passes ColorUtil.isColorLight of the background as isDark, so the flag is true
     * on a light background such as -1 (opaque white).
     */
    private final void applyTextAndIcons(boolean isDark, RemoteViews notificationLayout, RemoteViews notificationLayoutBig) {
        int primaryColor = MaterialValueHelper.getPrimaryTextColor(getService(), isDark);
        int secondaryColorInt = MaterialValueHelper.getSecondaryTextColor(getService(), isDark);

        DrawableUtils iconRecolor = DrawableUtils.INSTANCE;
        MusicService prevService = getService();
        Drawable prevDrawable = iconRecolor.getTintedDrawable(prevService, R.drawable.ic_previous_video, primaryColor);
        // Each icon is tinted, then drawn to a bitmap at 1.5 scale, because these image views
        // receive bitmaps. The play/pause icon follows MusicPlayer.INSTANCE.isPlaying(), not the
        // isPlaying value read in updateNotification.
        Bitmap prevDefault = iconRecolor.createBitmap(prevDrawable, 1.5f);
        MusicService nextService = getService();
        Drawable nextDrawable = iconRecolor.getTintedDrawable(nextService, R.drawable.ic_next_video, primaryColor);
        Bitmap nextDefault = iconRecolor.createBitmap(nextDrawable, 1.5f);
        MusicService playService = getService();
        Drawable playDrawable = iconRecolor.getTintedDrawable(playService, MusicPlayer.INSTANCE.isPlaying() ? R.drawable.ic_pause_xplayer : R.drawable.ic_play_xplayer, primaryColor);
        Bitmap playDefault = iconRecolor.createBitmap(playDrawable, 1.5f);

        notificationLayout.setTextColor(R.id.title, primaryColor);
        notificationLayout.setTextColor(R.id.text, secondaryColorInt);
        notificationLayout.setImageViewBitmap(R.id.action_prev, prevDefault);
        notificationLayout.setImageViewBitmap(R.id.action_next, nextDefault);
        notificationLayout.setImageViewBitmap(R.id.action_play_pause, playDefault);

        notificationLayoutBig.setTextColor(R.id.title, primaryColor);
        notificationLayoutBig.setTextColor(R.id.text, secondaryColorInt);
        // text2, the album line, is coloured only in the expanded layout, the only layout whose
        // text2 is filled in.
        notificationLayoutBig.setTextColor(R.id.text2, secondaryColorInt);
        notificationLayoutBig.setImageViewBitmap(R.id.action_prev, prevDefault);
        notificationLayoutBig.setImageViewBitmap(R.id.action_next, nextDefault);
        notificationLayoutBig.setImageViewBitmap(R.id.action_play_pause, playDefault);
    }

    // Uses the file's embedded picture, else requests the MediaStore album art.
    private static final void loadArtwork(
            MusicNotificationBuilder builder,
            MediaItem song,
            RemoteViews notificationLayout,
            RemoteViews notificationLayoutBig,
            Notification result
    ) {
        // A holder is used because the anonymous target below assigns to the bitmap after this
        // method has captured it.
        Ref.ObjectRef<Bitmap> ref = new Ref.ObjectRef<>();
        ref.element = builder.extractEmbeddedArt(song.getPath());
        if (ref.element == null) {
            Uri artworkUri = builder.getAlbumArtUri(song.getAlbumId());
            Service service = builder.getService();
            Glide.with(service.getApplicationContext()).asBitmap().load(artworkUri)
                    .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    ref.element = resource;
                    // The reference comparison drops art for a track that is no longer playing, so
                    // a late load cannot repaint the newer song's notification.
                    if (song == builder.getService().getCurrentSong()) {
                        // Repaints the same layouts with the fetched bitmap, recolours them and
                        // posts the already-built result again.
                        builder.showArtwork(resource, 0, notificationLayout, notificationLayoutBig, result);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}
            });
        }

        // Runs straight away with the embedded bitmap or null; on null showArtwork uses the
        // default resource, so the notification is posted without waiting for Glide.
        builder.showArtwork(ref.element, 0, notificationLayout, notificationLayoutBig, result);
    }

    /**
     * Shared by the immediate call and the delayed Glide call. Both pass 0 as color, so the
     * background is 0 when coloured notifications are on and -1 when they are off.
     */
    private final void showArtwork(
            Bitmap bitmap,
            int color,
            RemoteViews notificationLayout,
            RemoteViews notificationLayoutBig,
            Notification result
    ) {
        if (bitmap != null) {
            notificationLayout.setImageViewBitmap(R.id.image, bitmap);
            notificationLayoutBig.setImageViewBitmap(R.id.image, bitmap);
        } else {
            notificationLayout.setImageViewResource(R.id.image, R.drawable.audio_bg_def);
            notificationLayoutBig.setImageViewResource(R.id.image, R.drawable.audio_bg_def);
        }

        PlayerPreferences.Companion preferencesCompanion = PlayerPreferences.Companion;
        MusicService musicService = getService();
        PlayerPreferences preferences = preferencesCompanion.getInstance(musicService);
        int backgroundColor = color;
        // With the preference off, the background is forced to -1, which is opaque white.
        if (!preferences.isColoredNotification()) {
            backgroundColor = -1;
        }

        applyBackgroundColor(backgroundColor, notificationLayout, notificationLayoutBig);
        boolean isDark = ColorUtil.isColorLight(backgroundColor);

        applyTextAndIcons(isDark, notificationLayout, notificationLayoutBig);
        // The layouts are updated before this check, but nothing is posted once the manager is
        // stopped.
        if (isStopped()) {
            return;
        }
        // result was built in updateNotification before these layout changes; it is posted as-is
        // after them.
        postNotification(result);
    }

    @Override
    public synchronized void updateNotification() {
        // Clears the stopped flag, so showArtwork's isStopped() check lets this update's post
        // through.
        setStopped(false);
        MusicService songService = getService();
        MediaItem song = songService.getCurrentSong();
        MusicService playingService = getService();
        boolean isPlaying = playingService.isPlaying();
        String packageName = getService().getPackageName();
        RemoteViews notificationLayout = new RemoteViews(packageName, R.layout.notification);
        RemoteViews notificationLayoutBig = new RemoteViews(packageName, R.layout.notification_big);

        // The compact layout hides its title block only when both title and artist are empty. The
        // expanded layout also requires an empty album, so a track with only an album name shows
        // titles in the expanded view alone.
        if (TextUtils.isEmpty(song.getTitle()) && TextUtils.isEmpty(song.getArtistName())) {
            notificationLayout.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            notificationLayout.setViewVisibility(R.id.media_titles, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.title, song.getTitle());
            notificationLayout.setTextViewText(R.id.text, song.getArtistName());
        }

        if (TextUtils.isEmpty(song.getTitle()) && TextUtils.isEmpty(song.getArtistName()) && TextUtils.isEmpty(song.getAlbumName())) {
            notificationLayoutBig.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            notificationLayoutBig.setViewVisibility(R.id.media_titles, View.VISIBLE);
            notificationLayoutBig.setTextViewText(R.id.title, song.getTitle());
            notificationLayoutBig.setTextViewText(R.id.text, song.getArtistName());
            notificationLayoutBig.setTextViewText(R.id.text2, song.getAlbumName());
        }

        // Button intents are set on both layouts before result is built.
        bindControlButtons(notificationLayout, notificationLayoutBig);

        MusicService activityService = getService();
        Intent action = new Intent(activityService, MusicViewActivity.class);
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickIntent = PendingIntent.getActivity(getService(), 0, action, PendingIntent.FLAG_IMMUTABLE);
        MusicService quitService = getService();
        // Used as the delete intent, so dismissing the notification sends the quit action to
        // MusicService.
        PendingIntent quitIntent = buildServiceIntent(quitService, MusicService.ACTIONS.getActionQuit(), new ComponentName(quitService, MusicService.class));

        MusicService builderService = getService();
        // setOngoing(isPlaying) keeps the notification from being swiped away while playing, so
        // the quit-on-delete intent can fire only while paused.
        Notification result = new NotificationCompat.Builder(builderService, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(clickIntent)
                .setDeleteIntent(quitIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContent(notificationLayout)
                .setCustomBigContentView(notificationLayoutBig)
                .setOngoing(isPlaying)
                .build();

        Service resourceService = getService();
        resourceService.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        MusicService musicService = getService();
        // Deferred to the UI thread, where Glide requires into() to be called; the embedded-art
        // decode in loadArtwork therefore also runs there.
        musicService.runOnUiThread(() -> loadArtwork(this, song, notificationLayout, notificationLayoutBig, result));
    }

    /**
     * Returns null when there is no embedded picture, the bytes fail to decode, or any exception
     * is thrown, for example on an unreadable path.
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
}

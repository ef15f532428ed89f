/*
 * Holds the service and its NotificationManager for a subclass that builds the notification in
 * updateNotification and hands it to postNotification. init must run first, because stop and
 * postNotification use both fields. While playing, the notification is made foreground; otherwise
 * the service leaves the foreground and the notification is posted normally.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

/**
 * Posts the playing notification for MusicService: in the foreground while a song plays, as a
 * plain notification while paused.
 */
public abstract class NotificationManagerBase {
    static final int NOTIFICATION_ID = 1;
    static final String NOTIFICATION_CHANNEL_ID = "playing_notification";

    private MusicService service;
    private NotificationManager notificationManager;
    private boolean stopped;

    public abstract void updateNotification();

    synchronized void init(MusicService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above, the channel is created once, at low importance with lights and
        // vibration off, and reused if it already exists.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    service.getString(R.string.playing_notification_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public MusicService getService() {
        return service;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }

    public synchronized void stop() {
        stopped = true;
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    void postNotification(Notification notification) {
        if (service.isPlaying()) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            // stopForeground(false) keeps the notification on screen, so a paused song stays
            // visible, but the system may then stop the service.
            service.stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}

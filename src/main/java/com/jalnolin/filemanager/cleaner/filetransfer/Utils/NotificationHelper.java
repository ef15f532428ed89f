/*
 * Posts the app's notifications. showNotificationWithImage builds a pending intent and a builder
 * on the app channel. It then posts a big-picture notification when an image URL downloads and
 * decodes, or an inbox-style text notification otherwise. It posts nothing when the image string
 * is not a web URL. Each style posts under a fixed ID, so a new one replaces the previous one of
 * that style. The sound is the raw resource named notification; it is set on the builder and also
 * played directly when no image is given.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NotificationHelper {
    public static final String CHANNEL_ID = "messages";

    private Context context;

    public NotificationHelper(Context context2) {
        this.context = context2;
    }

    /**
     * The app's notification channel, created when missing: from Android 8 a notification without
     * one is not shown.
     */
    public static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }

    public static long parseDateTime(String dateTimeString) {
        // Parses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone into epoch
        // milliseconds; text that does not fit gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(dateTimeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Returns false when this app's package belongs to the foreground process or top task.
    public static boolean isAppInBackground(Context context2) {
        boolean isBackground = true;
        ActivityManager activityManager = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            // On API 21 and up, any foreground process whose package list includes this package
            // marks the app as not in the background.
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String str : processInfo.pkgList) {
                        if (str.equals(context2.getPackageName())) {
                            isBackground = false;
                        }
                    }
                }
            }
        } else if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context2.getPackageName())) {
            isBackground = false;
        }
        return isBackground;
    }

    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent inputIntent, Uri notificationSound) {
        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
        bigStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the summary line, while setContentText below keeps the
        // message as given.
        bigStyle.setSummaryText(Html.fromHtml(message).toString());
        bigStyle.bigPicture(bitmap);
        // setWhen and setSmallIcon each run twice, and the later call wins. So the time comes from
        // parseDateTime(time) and the small icon is always R.mipmap.logo1; icon is still decoded
        // for the large icon.
        Notification notification = builder.setSmallIcon(icon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title).setContentIntent(inputIntent).setSound(notificationSound).setStyle(bigStyle).setWhen(parseDateTime(time)).setSmallIcon(R.mipmap.logo1).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon)).setContentText(message).build();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, notification);
    }

    private void showBigTextNotification(NotificationCompat.Builder builder, int icon, String title, String message, String time, PendingIntent inputIntent, Uri notificationSound) {
        // An inbox style with a single line, the whole message, shown when the notification is
        // expanded.
        NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
        bigStyle.addLine(message);
        // Same builder chain as the picture path, so the same later-call-wins rule for time and
        // small icon applies.
        Notification notification = builder.setSmallIcon(icon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title).setContentIntent(inputIntent).setSound(notificationSound).setStyle(bigStyle).setWhen(parseDateTime(time)).setSmallIcon(R.mipmap.logo1).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon)).setContentText(message).build();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(100, notification);
    }

    public Bitmap downloadBitmap(String bitmap) {
        try {
            // Blocks until the image is fetched, so callers must be off the main thread. A
            // malformed URL, an HTTP error or any other IOException yields null, and so does data
            // that decodeStream cannot decode.
            HttpURLConnection connection = (HttpURLConnection) new URL(bitmap).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after try-with-resources has closed the stream, on success or failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void playNotificationSound() {
        try {
            // Uses the same raw resource URI as the builder's sound; getRingtone may return null,
            // which, like any other failure, is caught and logged.
            Ringtone ringtone = RingtoneManager.getRingtone(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification"));
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String tittle, String message, String time, Intent intent) {
        // A null image always takes the text branch, so the sound is also played directly.
        showNotificationWithImage(tittle, message, time, intent, null);
    }

    public void showNotificationWithImage(String tittle, String message, String time, Intent intent, String bigImage) {
        // A null or empty message posts nothing.
        if (!TextUtils.isEmpty(message)) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
            // clears activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent,
            // so the newest intent's extras are the ones delivered.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channel(this.context));
            Uri ringTone = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/notification");
            if (!TextUtils.isEmpty(bigImage)) {
                // Only an image string longer than four characters that matches Patterns.WEB_URL
                // is fetched; a non-empty string that fails this test posts nothing.
                if (bigImage != null && bigImage.length() > 4 && Patterns.WEB_URL.matcher(bigImage).matches()) {
                    Bitmap remote_picture = downloadBitmap(bigImage);
                    if (remote_picture != null) {
                        showBigPictureNotification(remote_picture, builder, R.mipmap.logo1, tittle, message, time, pendingIntent, ringTone);
                    } else {
                        showBigTextNotification(builder, R.mipmap.logo1, tittle, message, time, pendingIntent, ringTone);
                    }
                }
            } else {
                showBigTextNotification(builder, R.mipmap.logo1, tittle, message, time, pendingIntent, ringTone);
                playNotificationSound();
            }
        }
    }
}

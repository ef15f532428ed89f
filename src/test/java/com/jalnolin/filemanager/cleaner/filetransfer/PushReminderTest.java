/*
 * Feeds RemoteMessage objects straight into a MyFirebaseMessagingService that Robolectric builds,
 * and checks where each one goes. It either becomes a local broadcast with action
 * pushNotification, which is collected into broadcasts, or a notification posted through
 * NotificationManager. appInForeground sets the process importance that decides between the two,
 * so it must be called before each onMessageReceived whose outcome depends on it. The last test
 * follows the daily alarm HomeActivity sets, through AlarmReceiver, to the notification it posts.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MyFirebaseMessagingService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SplashActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReminderTest {
    /**
     * JUnit creates a new instance for every test, so these fields, broadcasts included, start
     * over each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> broadcasts = new ArrayList<>();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // Records the message extra of every pushNotification broadcast. Local broadcasts are
        // delivered through the main looper, so tests idle it before reading the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** The host's part: whether the app's process is in the foreground. */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.pkgList = new String[]{app.getPackageName()};
        // IMPORTANCE_FOREGROUND marks the process as foreground and IMPORTANCE_CACHED as
        // background; the entry is found by the app's package name.
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the whole process list with this single entry, so each call overrides the state
        // the previous one set.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static RemoteMessage dataMessage(String image) {
        Bundle bundle = new Bundle();
        // The JSON is held under the data key. image is pasted in as is, so it must contain no
        // quote or backslash.
        bundle.putString("data", "{\"title\":\"Hello\",\"message\":\"Files arrived\",\"is_background\":false,"
                + "\"image\":\"" + image + "\",\"timestamp\":\"2026-12-14 10:00:00\",\"payload\":{}}");
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessageIsBroadcastInTheForegroundOnly() {
        Bundle bundle = new Bundle();
        // These gcm.n keys give the RemoteMessage a notification part, and its body is what the
        // foreground broadcast must carry.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Shared with you");
        appInForeground(false);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Idling delivers any queued local broadcast, and none may arrive while the process is in
        // the background.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcasts.isEmpty());
        appInForeground(true);
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Shared with you"), broadcasts);
        // Neither call posts a notification for a notification message.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void dataMessageIsBroadcastInTheForegroundAndNotifiedInTheBackground() {
        appInForeground(true);
        service.onMessageReceived(dataMessage(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Files arrived"), broadcasts);
        // In the foreground a data message is only broadcast, not posted.
        assertEquals(0, shadowOf(notifications).size());

        appInForeground(false);
        service.onMessageReceived(dataMessage(""));
        // In the background the message is posted under id 100, with the title and message taken
        // from the JSON.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        assertEquals("Files arrived", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens SplashActivity, with the message text as an extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Files arrived", tap.getStringExtra("message"));
    }

    @Test
    public void dataMessageWithAnImageShowsThePictureAndABadMessageShowsNothing() throws Exception {
        appInForeground(false);
        Bundle bad = new Bundle();
        // JSON with only a title posts no notification.
        bad.putString("data", "{\"title\":\"Hello\"}");
        service.onMessageReceived(new RemoteMessage(bad));
        assertEquals(0, shadowOf(notifications).size());

        // A one-route local server on a free port serves a 4 by 4 PNG, so the image download
        // succeeds without any outside network.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // The server is stopped right after the call returns and the notification is asserted
            // next, so the picture must be fetched within onMessageReceived.
            service.onMessageReceived(dataMessage("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png"));
        } finally {
            server.stop(0);
        }
        // With a picture, the notification goes under id 101 and carries EXTRA_PICTURE, and
        // nothing is posted under 100.
        Notification notification = shadowOf(notifications).getNotification(101);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void homeSetsTheDailyReminderWhichPostsANotificationThatOpensHome() throws Exception {
        // Two launches still leave one scheduled alarm, so setting the reminder again does not add
        // a second one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the PendingIntent sends the broadcast to AlarmReceiver. Idling runs it, which
        // posts notification 0, and tapping that notification opens HomeActivity.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.title_notefication), shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }
}

/*
 * Runs the update check through UpdateDialogHelper, then schedules a repeating broadcast to
 * AlarmReceiver. The first one comes a day from now and then about daily. setInexactRepeating lets
 * the system shift the time, and RTC_WAKEUP wakes the device for it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.UpdateDialogHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.AlarmReceiver;

/**
 * Start-up work of the home screen: the store's update check and the daily reminder.
 */
public final class AppInitializer {

    /**
     * Static use only; never instantiated.
     */
    private AppInitializer() {
    }

    public static void initialize(Activity activity) {
        UpdateDialogHelper.INSTANCE.checkForUpdate(activity);
        // Same request code and target each start, so the alarm replaces the earlier one.
        PendingIntent reminder = PendingIntent.getBroadcast(activity, 0, new Intent(activity, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }
}

/*
 * Broadcast receiver that, on API 16 and later, shows a short toast and posts a notification whose
 * tap opens HomeActivity.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.NotificationHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(context, "HGello", Toast.LENGTH_SHORT).show();
            Intent intent2 = new Intent(context, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing HomeActivity and delivers the
            // intent to it, instead of stacking a new copy.
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Notification notification = new NotificationCompat.Builder(context, NotificationHelper.channel(context))
                    .setContentTitle(context.getResources().getString(R.string.title_notefication))
                    .setContentText(context.getResources().getString(R.string.detail_notification)).setSmallIcon(R.mipmap.logo1)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent2, 0)).setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 means each alarm replaces the notification from the previous one
            // rather than adding another.
            notificationManager.notify(0, notification);
        }
    }
}

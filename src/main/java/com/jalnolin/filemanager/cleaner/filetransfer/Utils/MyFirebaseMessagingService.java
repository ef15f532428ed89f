/*
 * Handles incoming Firebase Cloud Messaging messages. When the app is in the foreground, the body
 * of a notification part is sent as a local "pushNotification" broadcast with a sound. A data part
 * is turned into JSON, and its "data" object must hold title, message, is_background, image,
 * timestamp and payload. That content goes to the same local broadcast in the foreground; in the
 * background it becomes a notification that opens SplashActivity, with an image when one is given.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced with a new helper on every notification shown.
     */
    private NotificationHelper notificationHelper;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null) {
            showBackgroundNotification(remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData().size() > 0) {
            try {
                // getData() is a Map, and its toString gives text such as
                // {data={"title":"t",...}}; this relies on the JSON parser accepting '=' between a
                // key and its value, so that a "data" entry holding object text parses as a nested
                // object.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handlePushJson(json);
            } catch (Exception e) {
                String errorText = "Exception: " + e.getMessage();
            }
        }

    }

    private void handlePushJson(JSONObject json) {
        String jsonText = "push json: " + json.toString();
        try {
            // Each getter throws when its key is missing or has the wrong type, so a message
            // missing any one field, for example no "payload", produces no broadcast and no
            // notification.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            String titleText = "title: " + title;
            String messageText = "message: " + message;
            String isBackgroundText = "isBackground: " + isBackground;
            String payloadText = "payload: " + payload.toString();
            String imageUrlText = "imageUrl: " + imageUrl;
            String timestampText = "timestamp: " + timestamp;


            // Foreground and background are decided by NotificationHelper, not by is_background,
            // which is read but never branched on.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // Only receivers registered with LocalBroadcastManager in this process for action
                // "pushNotification" get this; the text travels in the "message" extra.
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(pushNotification);
                NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {
                Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                resultIntent.putExtra("message", message);

                // isEmpty is true for "", so "image": "" gives the simple notification; any
                // non-empty value is passed on as the image URL.
                if (TextUtils.isEmpty(imageUrl)) {
                    showSimpleNotification(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    showImageNotification(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            String errorText = "Json Exception: " + e.getMessage();
        } catch (Exception e) {
            String errorText = "Exception: " + e.getMessage();
        }
    }


    /**
     * Does nothing when the app is in the background; no notification is built here for that case.
     */
    private void showBackgroundNotification(String message) {
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(pushNotification);
            NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }


    private void showSimpleNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        // setFlags replaces any flags already on the intent; NEW_TASK is needed to start an
        // activity from a non-activity context, and CLEAR_TASK starts SplashActivity in a fresh
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, timeStamp, intent);
    }


    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        // Same intent flags as the simple notification, so tapping either kind behaves the same
        // way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationWithImage(title, message, timeStamp, intent, imageUrl);
    }


}

/*
 * Turns incoming Firebase data messages into local notifications and in-app broadcasts, and stores
 * the device token. onMessageReceived reads type, msg and orderId from the data payload and sends
 * a broadcast named after the type for "order" and "rateOrder". It then fills a shared launch
 * intent with those values and hands it to sendNotification. sendNotification wraps the intent in
 * a PendingIntent keyed by the notification id, makes sure the channel exists on Android 8 and
 * later, and posts the notification. The id of the last posted notification is also stored in
 * BaseActivity.lastNotificationId.
 */
package com.zalrilix.android.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.utils.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();
    /**
     * Opens SplashActivity. Made on the first message and reused; each message puts its own
     * extras on it.
     */
    private Intent launchIntent = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a data payload are ignored by this method.
        if (remoteMessage.getData().size() > 0) {
            String notificationTitle = this.getString(R.string.app_name);
            // Uses the current time in milliseconds, cast to int, as the notification id. The cast
            // keeps only the low 32 bits, so the id can be negative.
            final int notifyId = (int) Calendar.getInstance().getTime().getTime();
            Map<String, String> notificationData = remoteMessage.getData();
            try {
                JSONObject json = new JSONObject(notificationData);
                // optString returns an empty string for a missing key, so type, msg and orderId
                // are never null and the switch below cannot throw on a missing type.
                String type = json.optString("type");
                String msg =  json.optString("msg");
                String orderId = json.optString("orderId");
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("orderId", orderId);
                // Marks the launch as coming from a notification, alongside the type and orderId.
                bundle.putInt("fromNotifications", 1);
                // Any other type keeps the app name as the title and sends no broadcast, but still
                // posts the notification.
                switch (type) {
                    case "order":
                        notificationTitle = "Order";
                        // The broadcast's action is the literal "order", and receivers registered
                        // for that action get the orderId extra.
                        Intent orderIntent = new Intent("order");
                        orderIntent.putExtra("orderId", orderId);
                        sendBroadcast(orderIntent);
                        break;
                    case "rateOrder":
                        notificationTitle = "Rate Order!";
                        Intent intent = new Intent("rateOrder");
                        intent.putExtra("orderId", orderId);
                        sendBroadcast(intent);
                        break;
                }
                if (launchIntent == null)
                    launchIntent = new Intent(getApplicationContext(), SplashActivity.class);
                // The flags are added on every message, but addFlags ORs them in, so repeating
                // them changes nothing.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.i("notifyData", json.toString());
                // putExtras merges into the reused intent, so values from an earlier message are
                // overwritten, because every message sets the same three keys.
                launchIntent.putExtras(bundle);
                // Kept in a static field, so it holds only the most recent id within this process.
                BaseActivity.lastNotificationId = notifyId;
                sendNotification(notificationTitle, notifyId, msg, launchIntent);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Saved under "deviceToken" every time Firebase issues a new token.
        Preferences.saveSharedPrefValue(this,"deviceToken",token);
    }

    private void sendNotification(String notificationTitle, int notifyId, String messageBody, Intent intent) {
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, or creation throws. The
        // notification's id as request code keeps each notification's own extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            // The notification's id here too, so UPDATE_CURRENT can't give an older notification
            // the newest orderId.
            pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.launcher);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.launcher)
                        .setLargeIcon(icon)
                        .setContentTitle(notificationTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setChannelId(channelId)
                        .setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.launcher);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance or sound, so
            // these settings take effect only the first time.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The app name as tag plus notifyId together identify the notification, so a later notify
        // with both values would replace it.
        if (notificationManager != null)
            notificationManager.notify(getString(R.string.app_name), notifyId, notificationBuilder.build());
    }

}

/*
 * Firebase messaging service that turns each incoming message carrying a notificationId data field
 * into a system notification that opens MainActivity. onMessageReceived picks out the id and the
 * notification payload, sendNotification builds the notification and its tap intent, and
 * createNotificationManager supplies the manager, registering the default channel first on Android
 * O and later. Messages without that field are only logged and produce nothing.
 */
package com.welrivio.stayconnected.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;

public class SpGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();

        Log.d(App.getTag(), "From: " + from);

        String notificationIdString = remoteMessage.getData().get("notificationId");
        // A null or empty field means no notification; a value that is not a base-10 int makes
        // parseInt throw NumberFormatException out of this method.
        if (notificationIdString != null && notificationIdString.length() > 0) {
            int notificationId = Integer.parseInt(notificationIdString, 10);
            Log.d(App.getTag(), "notificationId: " + notificationId);
            // Title and body come from the notification payload, not from the data map. A
            // data-only message has no payload and posts a notification without them.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String message = notification == null ? null : notification.getBody();
            sendNotification(notificationId, notification == null ? null : notification.getTitle(), message);
        }
    }


    private NotificationManager createNotificationManager() {
        NotificationManager notificationManager;
        // Channels exist only from API 26; below that the channel id given to the builder has no
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the NotificationChannel,
            // but only on API 26+ because the NotificationChannel class is new
            // and not in the support library

            String id = getString(R.string.default_notification_channel_id);
            // The channel's user-visible name is the same string as its id.
            CharSequence name = getString(R.string.default_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_HIGH;


            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // This runs for every notification; registering an id that already exists does not
            // create a second channel.
            notificationManager.createNotificationChannel(channel);

        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title   Title of the notification.
     * @param message GCM message received.
     */
    private void sendNotification(int notificationId, String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id travels as a string extra, in the same string form the data field arrived in.
        intent.putExtra("notificationId", Integer.toString(notificationId));
        Log.e("NotificationID", "" + notificationId);
        // FLAG_IMMUTABLE exists only from API 23, so older versions get the flags without it.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

        // Masking with 0xfffffff keeps the low 28 bits, a non-negative int from 0 to 268435455, so
        // notifications posted at different milliseconds get separate pending intents instead of
        // one updating the other.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff) /* Request code */, intent,
                pendingFlags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int color = ContextCompat.getColor(this, R.color.sp_primary);
        String channelId = getString(R.string.default_notification_channel_id);
        // @formatter:off
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setColor(color)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // @formatter:on

        NotificationManager notificationManager = createNotificationManager();

        // A message reusing a notificationId replaces the notification already shown under that
        // id.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}

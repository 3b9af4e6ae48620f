/*
 * Receives Firebase Cloud Messaging messages and posts each one as a notification that opens
 * DevicesActivity. onMessageReceived takes the text from the data payload's "message" key with
 * HTML removed, or from the notification body, which wins when both are present. sendNotification
 * then picks a channel id and sound from keywords in that text. On Android O and later it also
 * sets up a channel whose id carries the newVer suffix. A channel's sound cannot be changed after
 * creation, so a new sound needs a new channel id.
 */
package com.lorrinor.dcodp2p;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

        private static final String TAG = "MyFirebaseMsgService";
        private static final int NOTIFICATION_ID = 1;
        String message;

        String oldVer = "_1";
        /**
         * Suffix added to each channel id used by sendNotification, so "BG_Alarm" becomes
         * "BG_Alarm_2". The builder and the created channel both append it, so they always refer
         * to the same channel.
         */
        String newVer = "_2";

        /**
         * Called when message is received.
         *
         * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                // Absent when the data payload has no "message" key, in which case the null skips
                // HTML conversion.
                message = remoteMessage.getData().get("message");

                // The payload text may contain HTML markup
                if(message != null)
                    message = Html.fromHtml(message).toString();

                Log.d("Data", "message: " + message);
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                // Runs after the data check, so a notification body replaces any text taken from
                // the data payload.
                message = remoteMessage.getNotification().getBody();
            }

            sendNotification(message);
        }

        /**
         * Create and show a simple notification containing the received FCM message.
         *
         * @param messageBody FCM message body received.
         */
        private void sendNotification(String messageBody) {
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing DevicesActivity in
            // the task, so tapping the notification returns to it.
            Intent intent = new Intent(this, DevicesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_IMMUTABLE sets the
            // mutability that Android 12 and later require to be declared.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // The keyword checks below set these three values, and their order matters. "Emergency
            // in Zone 2 Alarm" matches the first test and gets BG_Emergency, "Zone 2 Alarm" gets
            // BG_Alarm, and "Zone 2 Restored" gets BG_Default.
            String channelId, channelName;
            Uri defaultSoundUri;
            Log.i("TAGGY", "messagebody: "+messageBody);

            // Matching is case-sensitive, and a keyword may stand anywhere in the text. A message
            // without text (null or empty) goes to the default channel.
            if (!TextUtils.isEmpty(messageBody) && messageBody.indexOf("Emergency") >= 0) {
                channelName = getString(R.string.emergency);
                channelId = "BG_Emergency";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext()
                        .getPackageName() + "/" + R.raw.emergency);
            } else if(!TextUtils.isEmpty(messageBody) && (messageBody.indexOf("Duress") >= 0)) {
                channelName = getString(R.string.emergency);
                channelId = "BG_Emergency";
                defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext()
                        .getPackageName() + "/" + R.raw.emergency);
            } else if(!TextUtils.isEmpty(messageBody) && (messageBody.indexOf("Zone") >= 0)) {
                // "Zone" alone is not enough for the alarm channel; the text must also contain
                // "Alarm", otherwise it falls back to the default channel and system sound.
                if((messageBody.indexOf("Alarm") >= 0)) {
                    channelName = getString(R.string.alarm);
                    channelId = "BG_Alarm";
                    defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext()
                            .getPackageName() + "/" + R.raw.alarm);
                } else{
                    channelName = getString(R.string.defaultNotif);
                    channelId = "BG_Default";
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            } else {
                channelName = getString(R.string.defaultNotif);
                channelId = "BG_Default";
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            // The builder's sound applies only below Android O. From O onward the sound configured
            // on the channel is used.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId.concat(newVer))
                            .setSmallIcon(R.drawable.ic_notif_new)
                            .setContentTitle(getString(R.string.bluguard_notification))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (defaultSoundUri != null) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    // Replace the unversioned channel with the versioned one
                    NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);
                    if (existingChannel != null) {
                        notificationManager.deleteNotificationChannel(channelId);
                    }
                    Log.i("TAGGY", "existingChannel= "+existingChannel);
                    // createNotificationChannel on an id that already exists does not change its
                    // stored sound or importance. Recreating the channel on every message
                    // therefore keeps whatever the user has set.
                    NotificationChannel channel = new NotificationChannel(channelId.concat(newVer), channelName,
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(defaultSoundUri, audioAttributes);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // The notification id is always 0, so each new message replaces the previous
            // notification if it is still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }

        /**
         * Fixed variant: always uses channel "CH_ID" and the emergency sound, with the same
         * PendingIntent setup and notification id 0 as sendNotification.
         */
        private void sendMyNotification(String messageBody) {
            Intent intent = new Intent(this, DevicesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext()
                    .getPackageName() + "/" + R.raw.emergency);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "CH_ID")
                            .setSmallIcon(R.drawable.ic_notif_new)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (defaultSoundUri != null) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    NotificationChannel channel = new NotificationChannel("CH_ID", "Testing_Audio",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(defaultSoundUri, audioAttributes);
                    notificationManager.createNotificationChannel(channel);
                }
            }

            notificationManager.notify(0, notificationBuilder.build());
        }
}

/*
 * Robolectric tests for MyFirebaseMessagingService, feeding it messages directly and reading what
 * NotificationManager holds. The post helper sends a message with only a notification body and
 * checks the resulting text, channel and sound, both on the notification and on its channel. The
 * notification count stays at 1 after each of five posts, so each message replaces the last one
 * under id 0. Tapping the notification launches the device list, and the test expects it to clear
 * every notification.
 */
package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        TestHost.resetApp();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messagesPickChannelAndSoundAndTapOpensDeviceListThatClearsThem() throws Exception {
        // The expected sounds are raw resources addressed by package name, plus the system default
        // notification sound.
        Uri emergency = Uri.parse("android.resource://com.lorrinor.dcodp2p/" + R.raw.emergency);
        Uri alarm = Uri.parse("android.resource://com.lorrinor.dcodp2p/" + R.raw.alarm);
        Uri standard = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        post("Panel: Emergency", "BG_Emergency_2", emergency);
        post("Panel: Duress code used", "BG_Emergency_2", emergency);
        post("Front: Zone 3 Alarm", "BG_Alarm_2", alarm);
        post("Front: Zone 3 Open", "BG_Default_2", standard);
        post("Front: Armed", "BG_Default_2", standard);

        // A data-only message whose text has HTML tags; the test expects the tags stripped and the
        // emergency channel chosen from the plain text.
        service.onMessageReceived(new RemoteMessage("/topics/Notifications",
                Collections.singletonMap("message", "<b>Panel</b>: <i>Emergency</i>"), null));
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("Panel: Emergency", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("BG_Emergency_2", n.getChannelId());

        // Fires the notification's PendingIntent; launchNext then builds the activity it started.
        n.contentIntent.send();
        TestHost.launchNext(DevicesActivity.class);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void dataWithoutMessageStillPostsOnTheDefaultChannel() {
        // Data with no "message" key must still post, using the default channel and sound.
        service.onMessageReceived(new RemoteMessage("/topics/Notifications",
                Collections.singletonMap("uid", "ABCDEFGHIJKLMNOPQRST"), null));
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("BG_Default_2", n.getChannelId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
    }

    private void post(String body, String channel, Uri sound) {
        // Here the third argument carries the notification body, and the data map is null.
        service.onMessageReceived(new RemoteMessage("/topics/Notifications", null, body));
        ShadowNotificationManager shadow = shadowOf(manager);
        // A count of 1 after every post shows that each message replaces the previous notification
        // rather than adding another.
        assertEquals(1, shadow.size());
        Notification n = shadow.getNotification(0);
        assertEquals(body, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body is used as the assertion message, so a failure names the message that broke.
        assertEquals(body, channel, n.getChannelId());
        assertEquals(body, sound, n.sound);
        // The channel's own sound is checked too, because on Android 8 and later the channel's
        // sound is what plays.
        assertEquals(body, sound, manager.getNotificationChannel(channel).getSound());
    }
}

/*
 * Arms the notification service over the control method channel, simulates removal of the app's
 * task, and inspects what NotificationManager posted. After arming it checks the channel, title,
 * text, icon and tap target. After disarming it expects nothing, and with no text it expects an
 * IllegalArgumentException.
 */
package com.galvemex.chb.control.find_headphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.galvemex.chb.control.MainActivity;
import console.DartConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String CHANNEL = "com.galvemex.chb.control.channel";

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void armedServicePostsItsNotificationWhenTheTaskIsRemoved() throws Exception {
        DartConsole app = new DartConsole(System.out);
        // Title and text are given as a JSON map after the method name.
        app.call(CHANNEL + " armNotification {\"title\":\"Find\",\"text\":\"Your headphones\"}");
        app.call("@taskRemoved");
        Notification notification = shadowOf(notifications()).getNotification(148857);
        assertEquals("chili", notification.getChannelId());
        assertEquals("Find", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your headphones", shadowOf(notification).getContentText().toString());
        // The small icon is checked by its numeric resource id.
        assertEquals(2131230820, notification.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void disarmedOrTextlessServicePostsNothing() throws Exception {
        DartConsole app = new DartConsole(System.out);
        app.call(CHANNEL + " armNotification {\"title\":\"Find\",\"text\":\"Your headphones\"}");
        // Disarming before the task is removed leaves nothing posted under the same id.
        app.call(CHANNEL + " disarmNotification");
        app.call("@taskRemoved");
        assertNull(shadowOf(notifications()).getNotification(148857));
        app.call(CHANNEL + " armNotification {\"title\":\"Find\"}");
        // Without text, removing the task throws instead of posting.
        assertThrows(IllegalArgumentException.class, () -> app.call("@taskRemoved"));
    }
}

/*
 * Checks that starting the app binds its notification service into MainActivity, leaves Dart
 * executing, and gives a null reply on a channel with no handler.
 */
package com.galvemex.chb.control;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBindsTheServiceAndAnswersAChannelWithNoHandler() throws Exception {
        DartConsole app = new DartConsole(System.out);
        MainActivity activity = app.activity.get();
        // The bound service object and the activity's field are one instance.
        assertSame(app.service.get(), activity.notificationService);
        assertTrue(app.messenger.isExecutingDart());
        assertNull(app.call("no.such.channel [1]"));
    }
}

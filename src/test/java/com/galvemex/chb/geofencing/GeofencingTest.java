/*
 * Drives the geofencing Pigeon API through DartConsole, supplying locations and permissions with
 * console commands that start with @. The tests cover the mode and limit rules of initPlugin and
 * addGeofence, and the permission a scan needs. They also check that enter and exit events reach a
 * live plugin and that stopping the scan removes the geofences. In background-only mode, an event
 * starts a dispatcher on a second engine and is delivered once that engine processes events, and
 * dispose then stops the service.
 */
package com.galvemex.chb.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import background.BackgroundEngineManager;
import console.DartConsole;
import geofencing.GeofencingPlugin;
import geofencing.PendingEvents;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geofencing jobs, each called as Dart would through MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    private static final String API = "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.";
    /**
     * A tagged geofence holding id, latitude, longitude and radius; 200 is within the maximum
     * radius of 1000 the API reports.
     */
    private static final String HOME = "{\"$tag\":130,\"$value\":[\"home\",48.8584,2.2945,200.0]}";
    private static final String WORK = "{\"$tag\":130,\"$value\":[\"work\",48.8606,2.3376,300.0]}";
    private DartConsole app;

    @Before
    public void start() {
        // A new process: the plugin's static state starts over.
        GeofencingPlugin.Companion.setInitializationState(GeofencingPlugin.InitializationState.NONE);
        // The active plugin, the background engine instance and the queued pending events are
        // cleared as well, so nothing carries over from an earlier test.
        GeofencingPlugin.Companion.setActivePlugin(null);
        BackgroundEngineManager.Companion.setInstance(null);
        PendingEvents.events.clear();
        app = new DartConsole(System.out);
    }

    private Object call(String line) throws Exception {
        // Lines starting with @ are console commands and pass through unchanged.
        return app.call(line.startsWith("@") ? line : API + line);
    }

    private List<String> eventsNow() {
        // A copy is taken under the list's lock, so the asserts work on a fixed snapshot.
        synchronized (app.events) {
            return Arrays.asList(app.events.stream().filter(e -> e.contains("onGeofencingEvent")).toArray(String[]::new));
        }
    }

    private void scan(boolean backgroundOnly) throws Exception {
        // Fine location is granted first; without it the scan is refused, as
        // startBackgroundLocationScanNeedsThePermission shows.
        call("@grant android.permission.ACCESS_FINE_LOCATION");
        assertEquals(Arrays.asList((Object) null), call("initPlugin [" + backgroundOnly + "]"));
        call("addGeofence [" + HOME + ", false]");
        call("addGeofence [" + WORK + ", false]");
        // The argument is the name the background engine starts, as the later started dispatcher
        // event shows.
        assertEquals(Arrays.asList((Object) null), call("startBackgroundLocationScan [\"dispatcher\"]"));
    }

    @Test
    public void initPluginRefusesASecondModeWhileOneIsActive() throws Exception {
        assertEquals(Arrays.asList((Object) null), call("initPlugin [false]"));
        // While a plugin initialised with false is active, a request for background-only mode is
        // refused.
        assertEquals("CONCURRENT_PLUGIN_INITIALIZATION", ((List<?>) call("initPlugin [true]")).get(0));
    }

    @Test
    public void getMaximumNumberOfGeofences() throws Exception {
        assertEquals(Arrays.asList(20L), call("getMaximumNumberOfGeofences"));
    }

    @Test
    public void getMaximumRadius() throws Exception {
        assertEquals(Arrays.asList(1000.0), call("getMaximumRadius"));
    }

    @Test
    public void addGeofenceRefusesThe21st() throws Exception {
        call("initPlugin [false]");
        for (int i = 0; i < 20; i++) {
            assertEquals(Arrays.asList((Object) null), call("addGeofence [{\"$tag\":130,\"$value\":[\"g" + i + "\",1.0,2.0,100.0]}, false]"));
        }
        assertEquals("MAXIMUM_NUMBER_OF_GEOFENCES_REACHED",
                ((List<?>) call("addGeofence [{\"$tag\":130,\"$value\":[\"g20\",1.0,2.0,100.0]}, false]")).get(0));
        // An atomic add is not counted against the limit, but the limit still holds after it.
        assertEquals(Arrays.asList((Object) null), call("addGeofence [{\"$tag\":130,\"$value\":[\"g20\",1.0,2.0,100.0]}, true]"));
        // The atomic add of g20 succeeded, yet a plain add is still refused at the limit.
        assertEquals("MAXIMUM_NUMBER_OF_GEOFENCES_REACHED",
                ((List<?>) call("addGeofence [{\"$tag\":130,\"$value\":[\"g21\",1.0,2.0,100.0]}, false]")).get(0));
    }

    @Test
    public void startBackgroundLocationScanNeedsThePermission() throws Exception {
        call("initPlugin [false]");
        call("addGeofence [" + HOME + ", false]");
        assertEquals("PERMISSION_DENIED", ((List<?>) call("startBackgroundLocationScan [\"dispatcher\"]")).get(0));
    }

    @Test
    public void startEventProcessingDeliversEnterAndExitToTheLivePlugin() throws Exception {
        scan(false);
        assertEquals(Arrays.asList((Object) null), call("startEventProcessing"));
        // The first point is 0.0001 degrees from home in each coordinate, giving ENTER; the second
        // is far enough away to give EXIT.
        call("@location 48.8585 2.2946");
        call("@location 48.87 2.31");
        List<String> events = eventsNow();
        assertEquals(2, events.size());
        // The event text serves as the failure message, showing what arrived.
        assertTrue(events.get(0), events.get(0).contains("id=home") && events.get(0).endsWith("geofenceTransition=ENTER)]"));
        assertTrue(events.get(1), events.get(1).contains("id=home") && events.get(1).endsWith("geofenceTransition=EXIT)]"));
    }

    @Test
    public void stopBackgroundLocationScanRemovesTheGeofences() throws Exception {
        scan(false);
        call("startEventProcessing");
        assertEquals(Arrays.asList((Object) null), call("stopBackgroundLocationScan"));
        // A point inside home now raises no event, because the scan and its geofences are gone.
        call("@location 48.8585 2.2946");
        assertEquals(0, eventsNow().size());
    }

    @Test
    public void disposeEndsTheBackgroundEngineAndTheService() throws Exception {
        scan(true);
        // A point next to work, in background-only mode, makes the plugin start the dispatcher on
        // engine 1 and run GeofencingService.
        call("@location 48.8607 2.3377");
        assertTrue(app.events.contains("started dispatcher on engine 1"));
        assertTrue(DartConsole.isRunning(GeofencingService.class));
        // Switching to engine 1 and initialising there in background-only mode lets
        // startEventProcessing hand over the queued work event.
        call("@engine 1");
        call("initPlugin [true]");
        call("startEventProcessing");
        assertTrue(eventsNow().get(0).contains("id=work"));
        assertEquals(Arrays.asList((Object) null), call("dispose"));
        // The console idles 100 ms before checking that the service has stopped.
        DartConsole.idle(100);
        assertFalse(DartConsole.isRunning(GeofencingService.class));
    }
}

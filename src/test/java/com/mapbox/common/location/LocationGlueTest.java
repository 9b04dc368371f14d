/*
 * Covers the glue that carries location results to a GetLocationCallback or a LocationObserver.
 * LocationRunnable and ObjectRunnable choose their action from an integer kind.
 * LocationCallbackPair adapts either a ResultValue completion or a failure. The tests share one
 * cancelable and one delivered list, and JUnit creates both afresh for every test method.
 */
package com.mapbox.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.ResultValue;

@RunWith(RobolectricTestRunner.class)
public class LocationGlueTest {
    /**
     * These fields are per instance, so a cancel() in one test cannot affect another test.
     */
    private final List<Location> delivered = new ArrayList<>();
    private final GetLocationCallback callback = delivered::add;
    private final BaseDeviceLocationProvider.LocationCancelable cancelable = new BaseDeviceLocationProvider.LocationCancelable();

    /**
     * Only the latitude is set, which is enough because the checks compare identity or null.
     */
    private static Location at(double lat) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        return l;
    }

    @Test
    public void locationRunnableDeliversTheLocationUntilCancelled() {
        Location here = at(52.5);
        // Kinds 0 and 1 both deliver before cancel. After cancelable.cancel() the kind 1 runnable
        // delivers nothing, so the list holds the location twice rather than three times.
        new LocationRunnable(cancelable, callback, here, 0).run();
        new LocationRunnable(cancelable, callback, here, 1).run();
        cancelable.cancel();
        new LocationRunnable(cancelable, callback, here, 1).run();
        assertEquals(Arrays.asList(here, here), delivered);
    }

    @Test
    public void objectRunnableDeliversNoLocationOrTheUpdates() {
        // Kind 2 calls the callback with null. Kind 3 hands the whole update list to the observer
        // in one call.
        new ObjectRunnable(cancelable, 2, callback).run();
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));
        List<Object> received = new ArrayList<>();
        List<Location> updates = Arrays.asList(at(1), at(2));
        new ObjectRunnable((LocationObserver) received::addAll, 3, updates).run();
        assertEquals(updates, received);
    }

    @Test
    public void callbackPairForwardsTaskResultAndFailure() {
        Location here = at(48.1);
        // A successful task forwards getResult(). An unsuccessful one forwards null even though
        // getResult() still returns the location, so on failure the result is ignored.
        new LocationCallbackPair(cancelable, callback).onComplete(task(true, here));
        new LocationCallbackPair(cancelable, callback).onComplete(task(false, here));
        assertEquals(Arrays.asList(here, null), delivered);

        GoogleDeviceLocationProvider provider = new GoogleDeviceLocationProvider();
        SecurityException denied = new SecurityException("no permission");
        // When built from a status and a provider instead, the pair stores onFailure's exception
        // and that status on the provider.
        new LocationCallbackPair(PermissionStatus.DENIED, provider).onFailure(denied);
        assertEquals(PermissionStatus.DENIED, provider.getPermissionStatus());
        assertSame(denied, provider.getPermissionError());
    }

    /**
     * Anonymous ResultValue in which ok selects success. On failure, each getException() call
     * creates a new exception.
     */
    private static ResultValue task(boolean ok, Object result) {
        return new ResultValue() {
            @Override public boolean isSuccessful() { return ok; }
            @Override public Object getResult() { return result; }
            @Override public Exception getException() { return ok ? null : new Exception("failed"); }
        };
    }
}

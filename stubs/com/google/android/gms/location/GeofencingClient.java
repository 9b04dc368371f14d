// Stand-in for Play services' com.google.android.gms.location.GeofencingClient and the geofencing
// service behind it. The service keeps the registered geofences with the PendingIntent each was added
// with; when the device's location changes (moveTo), it sends, through that PendingIntent, one intent
// for the geofences entered and one for those exited, with the extras Play services puts in it
// (transition, the marshalled geofence list and the triggering location).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final class Registration {
        final D4.x_2 geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Registration(D4.x_2 geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    private static final List<Registration> registrations = new ArrayList<>();
    private static Context serviceContext;
    private static Location location;

    GeofencingClient(Context context) {
        synchronized (registrations) {
            serviceContext = context.getApplicationContext();
        }
    }

    /**
     * Play services fails this task when the app lacks location permission, location is off, or
     * the app would pass 100 geofences or 5 PendingIntents; this stub always completes it with
     * success.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        List<Registration> entered = new ArrayList<>();
        synchronized (registrations) {
            for (Geofence geofence : request.getGeofences()) {
                removeWhere(pendingIntent, geofence.getRequestId());
                Registration registration = new Registration((D4.x_2) geofence, pendingIntent);
                registration.inside = location != null && contains(geofence, location);
                registrations.add(registration);
                // Only the enter initial trigger is honoured here; Play services also sends an
                // exit at once for INITIAL_TRIGGER_EXIT when the device is outside, and a dwell
                // for INITIAL_TRIGGER_DWELL.
                if (registration.inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(registration);
                }
            }
        }
        deliver(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (registrations) {
            removeWhere(pendingIntent, null);
        }
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }

    private static void removeWhere(PendingIntent pendingIntent, String requestId) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.pendingIntent.equals(pendingIntent)
                    && (requestId == null || requestId.equals(registration.geofence.getRequestId()))) {
                it.remove();
            }
        }
    }

    private static boolean contains(Geofence geofence, Location at) {
        float[] distance = new float[1];
        Location.distanceBetween(at.getLatitude(), at.getLongitude(), geofence.getLatitude(), geofence.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    /** A fresh device: no geofences registered, no location known. */
    public static void reset() {
        synchronized (registrations) {
            registrations.clear();
            location = null;
        }
    }

    /** The device's location changes: the geofences it crosses report their enter or exit. */
    public static void moveTo(double latitude, double longitude) {
        Location at = new Location("gps");
        at.setLatitude(latitude);
        at.setLongitude(longitude);
        at.setTime(System.currentTimeMillis());
        List<Registration> entered = new ArrayList<>();
        List<Registration> exited = new ArrayList<>();
        synchronized (registrations) {
            location = at;
            for (Registration registration : registrations) {
                // Geofences never expire or dwell here; Play services drops a geofence once its
                // expiration time passes and reports DWELL after the loitering delay inside.
                boolean inside = contains(registration.geofence, at);
                if (inside != registration.inside) {
                    registration.inside = inside;
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((registration.geofence.getTransitionTypes() & transition) != 0) {
                        (inside ? entered : exited).add(registration);
                    }
                }
            }
        }
        deliver(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        deliver(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    /** One intent per PendingIntent, naming every geofence that made this transition. */
    private static void deliver(List<Registration> crossed, int transition) {
        Map<PendingIntent, ArrayList<byte[]>> byIntent = new LinkedHashMap<>();
        for (Registration registration : crossed) {
            Parcel parcel = Parcel.obtain();
            registration.geofence.writeToParcel(parcel, 0);
            byIntent.computeIfAbsent(registration.pendingIntent, p -> new ArrayList<>()).add(parcel.marshall());
            parcel.recycle();
        }
        for (Map.Entry<PendingIntent, ArrayList<byte[]>> entry : byIntent.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra("com.google.android.location.intent.extra.transition", transition);
            fillIn.putExtra("com.google.android.location.intent.extra.geofence_list", entry.getValue());
            fillIn.putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                entry.getKey().send(serviceContext, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w("GeofencingClient", "PendingIntent canceled", e);
            }
        }
    }
}

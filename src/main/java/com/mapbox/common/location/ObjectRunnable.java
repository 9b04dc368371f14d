/*
 * Wraps two untyped objects and a kind so that a two-argument static handler can be queued as a
 * Runnable, with run casting the objects to whatever the chosen handler needs. Kinds 0 to 2 treat
 * first as a cancelable and second as a GetLocationCallback; every other kind treats them as a
 * LocationObserver and a List of updates.
 */
package com.mapbox.common.location;

import java.util.List;

/**
 * Runs one of several two-argument handlers; {@code kind} selects which.
 */
public final class ObjectRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * The argument order is first, kind, second; swapping first and second causes a
     * ClassCastException only later, inside run.
     */
    public ObjectRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                GoogleDeviceLocationProvider$getLastLocation$1$1.deliverNoLocation((BaseDeviceLocationProvider.LocationCancelable) this.first, (GetLocationCallback) this.second);
                return;
            case 1:
                AndroidDeviceLocationProvider.deliverNoLocation((BaseDeviceLocationProvider.LocationCancelable) this.first, (GetLocationCallback) this.second);
                return;
            case 2:
                AndroidDeviceLocationProvider.deliverLocationError((BaseDeviceLocationProvider.LocationCancelable) this.first, (GetLocationCallback) this.second);
                return;
            default:
                BaseLocationProvider.notifyLocationUpdate((LocationObserver) this.first, (List) this.second);
                return;
        }
    }
}

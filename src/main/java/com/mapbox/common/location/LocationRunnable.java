/*
 * Holds one location and the callback it is meant for, so that delivery can be queued as a
 * Runnable and performed when run is called.
 */
package com.mapbox.common.location;

/**
 * Delivers a location to a callback; {@code kind} selects the provider handling it.
 */
public final class LocationRunnable implements Runnable {
    public final BaseDeviceLocationProvider.LocationCancelable cancelable;
    public final GetLocationCallback callback;
    public final android.location.Location location;
    public final int kind;

    public LocationRunnable(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback, android.location.Location l, int kind) {
        this.kind = kind;
        this.cancelable = cancelable;
        this.callback = callback;
        this.location = l;
    }

	@Override
	public final void run() {
		// Kind 0 routes to the Google provider's delivery; every other value, negative ones
		// included, goes to AndroidDeviceLocationProvider's handler.
		switch (kind) {
			case 0:
				GoogleDeviceLocationProvider$getLastLocation$1$1.deliverLocation(this.cancelable, this.callback, this.location);
				return;
			default:
				AndroidDeviceLocationProvider.deliverLocation(this.cancelable, this.callback, this.location);
				return;
		}
	}
}

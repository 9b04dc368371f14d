// Stands for the Mapbox SDK's getLastLocation listener of GoogleDeviceLocationProvider (no registry
// serves it): delivers the outcome of the Play services last-location request.
package com.mapbox.common.location;

import android.location.Location;

public final class GoogleDeviceLocationProvider$getLastLocation$1$1 {
    private GoogleDeviceLocationProvider$getLastLocation$1$1() {}

    public static void deliverLocation(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback, Location location) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, location);
    }

    public static void deliverNoLocation(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, null);
    }
}

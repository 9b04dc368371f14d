// Stands for the Mapbox SDK's AndroidDeviceLocationProvider (no registry serves it): its delivery
// of a last-location request's outcome. No location and an error both reach the callback as null.
package com.mapbox.common.location;

import android.location.Location;

public class AndroidDeviceLocationProvider {
    public static void deliverLocation(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback, Location location) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, location);
    }

    public static void deliverNoLocation(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, null);
    }

    public static void deliverLocationError(BaseDeviceLocationProvider.LocationCancelable cancelable, GetLocationCallback callback) {
        BaseDeviceLocationProvider.deliver(cancelable, callback, null);
    }
}

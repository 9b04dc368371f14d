// Stands for the Mapbox SDK's BaseDeviceLocationProvider (no registry serves it): only its
// LocationCancelable, the handle of one last-location request.
package com.mapbox.common.location;

import com.mapbox.common.Cancelable;

public abstract class BaseDeviceLocationProvider {
    /** Once cancelled, the request delivers nothing more to its callback. */
    public static class LocationCancelable implements Cancelable {
        private volatile boolean canceled;

        @Override
        public void cancel() {
            canceled = true;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    /** Hands location to callback unless cancelable was cancelled. */
    static void deliver(LocationCancelable cancelable, GetLocationCallback callback, android.location.Location location) {
        if (!cancelable.isCanceled()) {
            callback.run(location);
        }
    }
}

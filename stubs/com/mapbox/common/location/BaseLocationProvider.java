// Stands for the Mapbox SDK's BaseLocationProvider (no registry serves it): hands updates to an
// observer.
package com.mapbox.common.location;

import java.util.List;

public abstract class BaseLocationProvider {
    public static void notifyLocationUpdate(LocationObserver observer, List<?> locations) {
        observer.onLocationUpdateReceived(locations);
    }
}

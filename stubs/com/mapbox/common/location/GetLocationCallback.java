// Stands for the Mapbox SDK's GetLocationCallback (no registry serves it): receives one location,
// or null when there is none.
package com.mapbox.common.location;

import android.location.Location;

public interface GetLocationCallback {
    void run(Location location);
}

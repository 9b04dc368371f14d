// Stands for the Mapbox SDK's LocationObserver (no registry serves it): receives location updates.
package com.mapbox.common.location;

import java.util.List;

public interface LocationObserver {
    void onLocationUpdateReceived(List<?> locations);
}

// Stands for com.mapbox.maps.MapLoadingErrorDelegate of the Mapbox SDK (no registry serves it): told when the
// map or its style fails to load.
package com.mapbox.maps;

public interface MapLoadingErrorDelegate {
    void sendMapLoadingError(MapLoadingError error);
}

// Stands for com.mapbox.maps.MapLoadingError of the Mapbox SDK (no registry serves it): why the
// map or its style failed to load.
package com.mapbox.maps;

public class MapLoadingError {
    private final String message;

    public MapLoadingError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

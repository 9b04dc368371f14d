// Stands for com.mapbox.maps.MapLoadedCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface MapLoadedCallback {
    void run(MapLoaded mapLoaded);
}

// Stands for com.mapbox.maps.MapIdleCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface MapIdleCallback {
    void run(MapIdle mapIdle);
}

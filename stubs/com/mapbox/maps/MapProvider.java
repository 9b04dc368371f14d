// Stands for the Mapbox SDK's com.mapbox.maps.MapProvider (no registry serves Mapbox): a and b are the
// outcome callbacks of its cache operations, which log a failure.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;

public final class MapProvider {
    private MapProvider() {
    }

    public static void a(Expected<String, None> result) {
        MapboxMap.logFailure(result);
    }

    public static void b(Expected<String, None> result) {
        MapboxMap.logFailure(result);
    }
}

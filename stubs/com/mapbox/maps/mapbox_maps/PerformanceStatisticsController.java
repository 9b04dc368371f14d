// Stands for the mapbox_maps plugin's PerformanceStatisticsController (no registry serves the plugin): b is
// the reply callback of its statistics call to Dart, which ignores the answer.
package com.mapbox.maps.mapbox_maps;

public final class PerformanceStatisticsController {
    private PerformanceStatisticsController() {
    }

    public static Object b(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}

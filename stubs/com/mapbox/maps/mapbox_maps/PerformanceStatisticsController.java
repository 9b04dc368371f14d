// Stands for the mapbox_maps plugin's PerformanceStatisticsController (no registry serves the plugin): b is
// the reply callback of its statistics call to Dart, which ignores the answer.
package com.mapbox.maps.mapbox_maps;

public final class PerformanceStatisticsController {
    private PerformanceStatisticsController() {
    }

    private com.mapbox.maps.PerformanceStatistics lastStatistics;

    public com.mapbox.maps.PerformanceStatistics getLastStatistics() {
        return lastStatistics;
    }

    /** Its statistics callback: keeps the sample it passes on to Dart. */
    public static void a(PerformanceStatisticsController controller, com.mapbox.maps.PerformanceStatistics statistics) {
        controller.lastStatistics = statistics;
    }

    public static Object b(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}

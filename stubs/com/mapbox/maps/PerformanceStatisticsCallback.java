// Stands for com.mapbox.maps.PerformanceStatisticsCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface PerformanceStatisticsCallback {
    void run(PerformanceStatistics statistics);
}

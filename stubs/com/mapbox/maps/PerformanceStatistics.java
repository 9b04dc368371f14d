// Stands for com.mapbox.maps.PerformanceStatistics of the Mapbox SDK (no registry serves it): one sample of
// the map's performance statistics.
package com.mapbox.maps;

public final class PerformanceStatistics {
}

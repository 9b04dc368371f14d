// Stands for com.mapbox.common.TileRegionEstimateProgress of the Mapbox SDK (no registry serves it): the
// resource counts of a running size estimate.
package com.mapbox.common;

public final class TileRegionEstimateProgress {
    public final long requiredResourceCount;
    public final long completedResourceCount;
    public final long erroredResourceCount;

    public TileRegionEstimateProgress(long requiredResourceCount, long completedResourceCount, long erroredResourceCount) {
        this.requiredResourceCount = requiredResourceCount;
        this.completedResourceCount = completedResourceCount;
        this.erroredResourceCount = erroredResourceCount;
    }

    /** The values in the order the plugin sends them to Dart. */
    public java.util.List<Object> toList() {
        return java.util.Arrays.asList(requiredResourceCount, completedResourceCount, erroredResourceCount);
    }
}

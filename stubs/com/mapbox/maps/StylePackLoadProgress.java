// Stands for com.mapbox.maps.StylePackLoadProgress of the Mapbox SDK (no registry serves it): the resource counts and
// sizes of a running download.
package com.mapbox.maps;

public final class StylePackLoadProgress {
    public final long requiredResourceCount;
    public final long completedResourceCount;
    public final long completedResourceSize;
    public final long loadedResourceCount;
    public final long loadedResourceSize;

    public StylePackLoadProgress(long requiredResourceCount, long completedResourceCount, long completedResourceSize,
            long loadedResourceCount, long loadedResourceSize) {
        this.requiredResourceCount = requiredResourceCount;
        this.completedResourceCount = completedResourceCount;
        this.completedResourceSize = completedResourceSize;
        this.loadedResourceCount = loadedResourceCount;
        this.loadedResourceSize = loadedResourceSize;
    }

    /** The values in the order the plugin sends them to Dart. */
    public java.util.List<Object> toList() {
        return java.util.Arrays.asList(requiredResourceCount, completedResourceCount, completedResourceSize,
                loadedResourceCount, loadedResourceSize);
    }
}

// Stands for com.mapbox.maps.StyleImageMissingCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface StyleImageMissingCallback {
    void run(StyleImageMissing styleImageMissing);
}

// Stands for com.mapbox.maps.StyleManagerCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface StyleManagerCallback {
    void run(StyleManager styleManager);
}

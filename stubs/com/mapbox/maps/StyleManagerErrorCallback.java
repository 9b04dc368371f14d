// Stands for com.mapbox.maps.StyleManagerErrorCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface StyleManagerErrorCallback {
    void run(StyleManager styleManager, MapLoadingError error);
}

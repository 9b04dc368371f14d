// Stands for com.mapbox.maps.StyleManager of the Mapbox SDK (no registry serves it): a map's style,
// named by its URI.
package com.mapbox.maps;

public class StyleManager {
    private final String styleUri;

    public StyleManager(String styleUri) {
        this.styleUri = styleUri;
    }

    public String getStyleURI() {
        return styleUri;
    }
}

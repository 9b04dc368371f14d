// Stands for com.mapbox.maps.StyleImageMissing of the Mapbox SDK (no registry serves it): the style asked for
// an image it does not have.
package com.mapbox.maps;

public final class StyleImageMissing {
    private final String imageId;

    public StyleImageMissing(String imageId) {
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }
}

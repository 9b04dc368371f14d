// Stands for com.mapbox.maps.interactions.QueryRenderedFeaturesetFeaturesCallback of the Mapbox SDK
// (no registry serves it).
package com.mapbox.maps.interactions;

import java.util.List;

public interface QueryRenderedFeaturesetFeaturesCallback {
    void onQueryRenderedFeatures(List features);
}

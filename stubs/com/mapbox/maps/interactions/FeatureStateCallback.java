// Stands for com.mapbox.maps.interactions.FeatureStateCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps.interactions;

public interface FeatureStateCallback {
    void onFeatureState(FeatureState featureState);
}

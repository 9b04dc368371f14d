// Stands for com.mapbox.maps.interactions.FeatureState of the Mapbox SDK (no registry serves it):
// the state of one feature, as JSON.
package com.mapbox.maps.interactions;

public class FeatureState {
    private final String json;

    public FeatureState(String json) {
        this.json = json;
    }

    public String asJsonString() {
        return json;
    }

    /** Collects the states of a feature by name. */
    public static class Builder {
        private final java.util.HashMap<String, com.mapbox.bindgen.Value> rawStateMap = new java.util.HashMap<>();

        public java.util.HashMap<String, com.mapbox.bindgen.Value> getRawStateMap() {
            return rawStateMap;
        }
    }
}

// Stands for the mapbox_maps plugin's StyleDefaultViewportState (no registry serves the plugin): the viewport
// state that follows the style's default camera. c is its startUpdatingCamera handler (set the map's camera),
// d its observeDataSource handler (hand the camera to the observer).
package com.mapbox.maps.mapbox_maps;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public final class StyleDefaultViewportState {
    private final MapboxMap mapboxMap;

    public StyleDefaultViewportState(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public static Object c(StyleDefaultViewportState state, CameraOptions options) {
        state.mapboxMap.setCamera(options);
        return kotlin.Unit.INSTANCE;
    }

    public static Object d(F7.m_2 observer, CameraOptions options) {
        observer.onNewData(options);
        return kotlin.Unit.INSTANCE;
    }
}

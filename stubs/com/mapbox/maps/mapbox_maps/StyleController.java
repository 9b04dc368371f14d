// Stands for the mapbox_maps plugin's StyleController (no registry serves the plugin): a style's
// loaded/ready state or its error to the pigeon callback.
package com.mapbox.maps.mapbox_maps;

import com.mapbox.maps.MapLoadingError;
import com.mapbox.maps.StyleManager;
import functions.Callback;

public class StyleController {
    public static void onStyleLoaded(Callback callback, StyleManager styleManager) {
        callback.success(styleManager.getStyleURI());
    }

    public static void onStyleReady(Callback callback, StyleManager styleManager) {
        callback.success(styleManager.getStyleURI());
    }

    public static void onStyleLoadFailed(Callback callback, StyleManager styleManager, MapLoadingError error) {
        callback.error(new IllegalStateException(error.getMessage()));
    }

    public static void onStyleError(Callback callback, StyleManager styleManager, MapLoadingError error) {
        callback.error(new IllegalStateException(error.getMessage()));
    }
}

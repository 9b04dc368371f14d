// Stands for the Mapbox SDK's com.mapbox.maps.NativeObserver (no registry serves Mapbox), which passes the
// map's events on: it keeps the last loading error it was told; its static members are the default map-event
// callbacks, which log the event.
package com.mapbox.maps;

import android.util.Log;

public class NativeObserver {
    private static final String TAG = "Mbgl-NativeObserver";

    private MapLoadingError lastLoadingError;

    public MapLoadingError getLastLoadingError() {
        return lastLoadingError;
    }

    void onMapLoadingError(MapLoadingError error) {
        lastLoadingError = error;
    }

    public static void l(MapIdle mapIdle) {
        Log.d(TAG, "map idle");
    }

    public static void k(MapLoaded mapLoaded) {
        Log.d(TAG, "map loaded");
    }

    public static void a(StyleImageMissing styleImageMissing) {
        Log.d(TAG, "style image missing: " + (styleImageMissing == null ? null : styleImageMissing.getImageId()));
    }
}

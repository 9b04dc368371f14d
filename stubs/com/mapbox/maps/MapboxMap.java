// Stand-in for the Mapbox SDK's com.mapbox.maps.MapboxMap. Its static members are the SDK's callbacks that
// other classes forward to: the map's loading errors, which a map keeps and the map-less default logs, and
// the outcomes of style and feature-state operations, which are logged when they fail.
package com.mapbox.maps;

import android.util.Log;
import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;

public abstract class MapboxMap {
    private static final String TAG = "Mbgl-MapboxMap";

    private MapLoadingError lastLoadingError;

    public abstract CameraState getCameraState();

    public abstract void setCamera(CameraOptions cameraOptions);

    public MapLoadingError getLastLoadingError() {
        return lastLoadingError;
    }

    /** The observer's loading-error delegate. */
    public static void s(NativeObserver observer, MapLoadingError error) {
        observer.onMapLoadingError(error);
    }

    /** The map's own loading-error delegate. */
    public static void v(MapboxMap map, MapLoadingError error) {
        map.lastLoadingError = error;
    }

    /** The default loading-error delegate. */
    public static void u(MapLoadingError error) {
        Log.e(TAG, "OnMapLoadError: " + error.getMessage());
    }

    public static void o(Expected<String, None> result) {
        logFailure(result);
    }

    public static void m(Expected<String, None> result) {
        logFailure(result);
    }

    public static void f(Expected<String, None> result) {
        logFailure(result);
    }

    public static void n(Expected<String, None> result) {
        logFailure(result);
    }

    public static void p(Expected<String, None> result) {
        logFailure(result);
    }

    static void logFailure(Expected<String, None> result) {
        if (!result.isValue()) {
            Log.e(TAG, "Operation failed: " + result.getError());
        }
    }
}

// Stands for the Mapbox SDK's cronet LazyEngine (no registry serves it): the loaded engine to the
// callback that waited for it.
package com.mapbox.common.module.cronet;

import functions.Callback;

public class LazyEngine {
    /** The engine failed to load: logged. */
    public static void b(Exception exception) {
        android.util.Log.w("LazyEngine", "Failed to load the Cronet engine", exception);
    }

    public static void onEngineLoaded(Callback callback, Object engine) {
        callback.success(engine);
    }
}

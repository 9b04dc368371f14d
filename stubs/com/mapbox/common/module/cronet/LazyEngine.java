// Stands for the Mapbox SDK's cronet LazyEngine (no registry serves it): the loaded engine to the
// callback that waited for it.
package com.mapbox.common.module.cronet;

import functions.Callback;

public class LazyEngine {
    public static void onEngineLoaded(Callback callback, Object engine) {
        callback.success(engine);
    }
}

// Stands for com.mapbox.common.LifecycleUtils of the Mapbox SDK (no registry serves it): c is the
// posted body that hands the current state to the callback that asked for it.
package com.mapbox.common;

public final class LifecycleUtils {
    private LifecycleUtils() {
    }

    public static void c(GetLifecycleStateCallback callback, LifecycleState state) {
        callback.run(state);
    }
}

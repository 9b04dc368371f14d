// Stands for com.mapbox.common.LifecycleMonitorAndroid of the Mapbox SDK (no registry serves it):
// its observers are the keys of a map; b is the posted body that tells one of them the new state, c the one
// that tells it the monitor's new state.
package com.mapbox.common;

import java.util.Map;

public final class LifecycleMonitorAndroid {
    private LifecycleMonitorAndroid() {
    }

    public static void b(Map.Entry<?, ?> observer, LifecycleState state) {
        ((LifecycleObserver) observer.getKey()).onLifecycleStateChanged(state);
    }

    public static void c(Map.Entry<?, ?> observer, LifecycleMonitoringState state, String error) {
        ((LifecycleObserver) observer.getKey()).onMonitoringStateChanged(state, error);
    }
}

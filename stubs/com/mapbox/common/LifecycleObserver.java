// Stands for com.mapbox.common.LifecycleObserver of the Mapbox SDK (no registry serves it): told of
// app lifecycle changes and of the monitor's own state (with an error text when it failed).
package com.mapbox.common;

public interface LifecycleObserver {
    void onLifecycleStateChanged(LifecycleState state);

    void onMonitoringStateChanged(LifecycleMonitoringState state, String error);
}

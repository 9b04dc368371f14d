// Stands for com.mapbox.common.LifecycleObserver of the Mapbox SDK (no registry serves it): told of
// app lifecycle changes.
package com.mapbox.common;

public interface LifecycleObserver {
    void onLifecycleStateChanged(LifecycleState state);
}

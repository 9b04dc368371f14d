// Stands for com.mapbox.common.GetLifecycleStateCallback of the Mapbox SDK (no registry serves it):
// receives the lifecycle state that was asked for.
package com.mapbox.common;

public interface GetLifecycleStateCallback {
    void run(LifecycleState state);
}

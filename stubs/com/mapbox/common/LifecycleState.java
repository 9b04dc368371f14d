// Stands for com.mapbox.common.LifecycleState of the Mapbox SDK (no registry serves it): whether the
// app is in the foreground.
package com.mapbox.common;

public enum LifecycleState {
    UNKNOWN,
    FOREGROUND,
    BACKGROUND
}

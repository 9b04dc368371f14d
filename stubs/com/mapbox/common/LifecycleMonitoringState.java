// Stands for com.mapbox.common.LifecycleMonitoringState of the Mapbox SDK (no registry serves it): whether
// the lifecycle monitor is starting, running or stopped.
package com.mapbox.common;

public enum LifecycleMonitoringState {
    STARTING,
    STARTED,
    STOPPED
}

// Stands for com.mapbox.common.MovementModeObserver of the Mapbox SDK (no registry serves it).
package com.mapbox.common;

public interface MovementModeObserver {
    void onMovementModeChanged(MovementInfo movementInfo);
}

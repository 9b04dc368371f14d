// Stands for com.mapbox.common.MovementInfo of the Mapbox SDK (no registry serves it): confidence
// per movement mode.
package com.mapbox.common;

import java.util.Map;

public final class MovementInfo {
    public final Map<Integer, Integer> movementMode;

    public MovementInfo(Map<Integer, Integer> movementMode) {
        this.movementMode = movementMode;
    }
}

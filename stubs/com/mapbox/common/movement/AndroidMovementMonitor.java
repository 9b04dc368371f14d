// Stands for com.mapbox.common.movement.AndroidMovementMonitor of the Mapbox SDK (no registry serves
// it): a is the posted body that tells an observer the new movement info.
package com.mapbox.common.movement;

import com.mapbox.common.MovementInfo;
import com.mapbox.common.MovementModeObserver;

public final class AndroidMovementMonitor {
    private AndroidMovementMonitor() {
    }

    public static void a(MovementModeObserver observer, MovementInfo info) {
        observer.onMovementModeChanged(info);
    }
}

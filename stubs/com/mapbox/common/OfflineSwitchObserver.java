// Stands for com.mapbox.common.OfflineSwitchObserver of the Mapbox SDK (no registry serves it): told when the
// network is switched on or off.
package com.mapbox.common;

public interface OfflineSwitchObserver {
    void statusChanged(boolean enabled);
}

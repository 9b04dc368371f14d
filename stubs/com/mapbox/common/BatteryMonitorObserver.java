// Stands for com.mapbox.common.BatteryMonitorObserver of the Mapbox SDK (no registry serves it).
package com.mapbox.common;

public interface BatteryMonitorObserver {
    void onBatteryChargingStatusChanged(boolean charging);

    void onBatteryStatusError(String error);
}

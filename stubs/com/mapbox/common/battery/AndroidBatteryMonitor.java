// Stands for com.mapbox.common.battery.AndroidBatteryMonitor of the Mapbox SDK (no registry serves
// it): a is the posted body that tells an observer the charging status read, or the error.
package com.mapbox.common.battery;

import com.mapbox.bindgen.Expected;
import com.mapbox.common.BatteryMonitorObserver;

public final class AndroidBatteryMonitor {
    private AndroidBatteryMonitor() {
    }

    public static void a(BatteryMonitorObserver observer, Expected<?, ?> state) {
        if (state.isValue()) {
            observer.onBatteryChargingStatusChanged((Boolean) state.getValue());
        } else {
            observer.onBatteryStatusError((String) state.getError());
        }
    }
}

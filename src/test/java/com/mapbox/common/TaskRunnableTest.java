package com.mapbox.common;

import static org.junit.Assert.assertEquals;

import com.mapbox.bindgen.Expected;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The Mapbox glue kinds hand each result to the callback or observer they were given. */
public class TaskRunnableTest {
    @Test
    public void lifecycleAndBatteryResultsReachTheirCallbacks() {
        List<Object> seen = new ArrayList<>();
        new TaskRunnable((GetLifecycleStateCallback) seen::add, 1, LifecycleState.BACKGROUND).run();
        BatteryMonitorObserver observer = new BatteryMonitorObserver() {
            @Override
            public void onBatteryChargingStatusChanged(boolean charging) {
                seen.add(charging);
            }

            @Override
            public void onBatteryStatusError(String error) {
                seen.add("error: " + error);
            }
        };
        new TaskRunnable(observer, 2, Expected.value(true)).run();
        new TaskRunnable(observer, 2, Expected.error("no battery")).run();
        assertEquals(List.of(LifecycleState.BACKGROUND, true, "error: no battery"), seen);
    }
}

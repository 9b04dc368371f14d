package com.mapbox.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.mapbox.bindgen.Expected;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The Mapbox glue kinds hand each result to the callback or observer they were given. */
public class TaskRunnableTest {
    // TaskRunnable stays on not-built.txt until the Bluetooth Classic files it names (Reader,
    // BluetoothClassicPlugin) build; it is reached by name so that this test runs as soon as it does.
    private static Runnable task(Object delegate, int kind, Object result) throws Exception {
        Class<?> type;
        try {
            type = Class.forName("com.mapbox.common.TaskRunnable");
        } catch (ClassNotFoundException e) {
            assumeTrue("TaskRunnable is not built yet", false);
            return null;
        }
        return (Runnable) type.getConstructor(Object.class, int.class, Object.class).newInstance(delegate, kind, result);
    }

    @Test
    public void lifecycleAndBatteryResultsReachTheirCallbacks() throws Exception {
        List<Object> seen = new ArrayList<>();
        task((GetLifecycleStateCallback) seen::add, 1, LifecycleState.BACKGROUND).run();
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
        task(observer, 2, Expected.value(true)).run();
        task(observer, 2, Expected.error("no battery")).run();
        assertEquals(List.of(LifecycleState.BACKGROUND, true, "error: no battery"), seen);
    }
}

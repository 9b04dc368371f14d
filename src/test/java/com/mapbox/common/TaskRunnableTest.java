/*
 * Runs TaskRunnable, which picks its action from an integer kind, and checks that each kind hands
 * its stored result to the delegate it was built with. Kind 1 passes a lifecycle state to a
 * GetLifecycleStateCallback. Kind 2 unpacks an Expected into a battery observer's value or error
 * method. Kind 24 delivers a PendingMessage through an InternalPlayer unless that message was
 * cancelled.
 */
package com.mapbox.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mapbox.bindgen.Expected;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import player.InternalPlayer;
import player.PendingMessage;

/** The Mapbox glue kinds hand each result to the callback or observer they were given; a player message is delivered. */
public class TaskRunnableTest {
    /**
     * Builds a TaskRunnable typed only as Runnable; the kind alone decides which delegate method
     * run() reaches.
     */
    private static Runnable task(Object delegate, int kind, Object result) {
        return new TaskRunnable(delegate, kind, result);
    }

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
        // The same observer receives both sides of Expected: a value goes to
        // onBatteryChargingStatusChanged, and an error string goes to onBatteryStatusError.
        new TaskRunnable(observer, 2, Expected.value(true)).run();
        new TaskRunnable(observer, 2, Expected.error("no battery")).run();
        assertEquals(List.of(LifecycleState.BACKGROUND, true, "error: no battery"), seen);
    }

    @Test
    public void aPlayerMessageIsDeliveredUnlessCancelled() {
        List<Object> handled = new ArrayList<>();
        PendingMessage kept = new PendingMessage((type, payload) -> handled.add(payload), 1, "kept");
        PendingMessage cancelled = new PendingMessage((type, payload) -> handled.add(payload), 1, "cancelled");
        // Cancelling before run means the kind 24 task must skip the handler. The checks below
        // show that the cancelled message neither reaches the list nor is marked processed.
        cancelled.cancel();
        task(new InternalPlayer(), 24, kept).run();
        task(new InternalPlayer(), 24, cancelled).run();
        assertEquals(List.of("kept"), handled);
        // A delivered message ends with both its delivered and processed flags set.
        assertTrue(kept.isDelivered && kept.isProcessed);
        assertFalse(cancelled.isProcessed);
    }
}

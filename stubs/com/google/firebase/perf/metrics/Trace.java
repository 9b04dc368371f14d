// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.Trace: a named custom trace; start()
// takes the start time from its clock (a second start is ignored, as the SDK only logs it).
package com.google.firebase.perf.metrics;

import androidx.lifecycle.N_2;
import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.perf.util.l_2;
import perfstate.AppStateTracker;
import perftransport.TransportHub;

public class Trace {
    private final String name;
    private final TransportHub transport;
    private final N_2 clock;
    private l_2 startTime;

    public Trace(String name, TransportHub transport, N_2 clock, AppStateTracker appStateTracker, GaugeManager gaugeManager) {
        this.name = name;
        this.transport = transport;
        this.clock = clock;
    }

    public void start() {
        if (startTime == null) {
            startTime = clock.a();
        }
    }
}

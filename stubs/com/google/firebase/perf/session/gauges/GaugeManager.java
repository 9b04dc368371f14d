// Stand-in for Firebase Performance's com.google.firebase.perf.session.gauges.GaugeManager: the process-wide
// collector of CPU and memory gauges for traces.
package com.google.firebase.perf.session.gauges;

public final class GaugeManager {
    private static final GaugeManager instance = new GaugeManager();

    public static GaugeManager getInstance() {
        return instance;
    }
}

// Stands for Firebase Performance's TransportManager (no Maven Central jar serves it): c logs a trace
// metric with the app's process state.
package com.google.firebase.perf.transport;

import perfmetrics.MetricRecord;
import perfmetrics.ProcessState;

public interface TransportManager {
    void c(MetricRecord metric, ProcessState state);
}

// Stands for Firebase Performance's AppStartTrace (no Maven Central jar serves it): b is the transport
// its app-start trace is logged to.
package com.google.firebase.perf.metrics;

import com.google.firebase.perf.transport.TransportManager;

public class AppStartTrace {
    public final TransportManager b;

    public AppStartTrace(TransportManager transport) {
        this.b = transport;
    }
}

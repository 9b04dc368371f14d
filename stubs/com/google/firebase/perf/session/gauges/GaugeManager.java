// Stand-in for Firebase Performance's com.google.firebase.perf.session.gauges.GaugeManager: the process-wide
// collector of CPU and memory gauges for traces. Gauge metadata can be logged once the app context has
// been handed to it; each logged entry is the session id with the app's process state.
package com.google.firebase.perf.session.gauges;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import perfmetrics.ProcessState;

public final class GaugeManager {
    private static final GaugeManager instance = new GaugeManager();

    private Context appContext;
    public final List<Object[]> loggedMetadata = new ArrayList<>();

    public static GaugeManager getInstance() {
        return instance;
    }

    public synchronized void initializeGaugeMetadataManager(Context context) {
        appContext = context;
    }

    public synchronized boolean logGaugeMetadata(String sessionId, ProcessState state) {
        if (appContext == null) {
            return false;
        }
        loggedMetadata.add(new Object[] {sessionId, state});
        return true;
    }
}

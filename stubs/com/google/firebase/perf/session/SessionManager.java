// Stands for Firebase Performance's com.google.firebase.perf.session.SessionManager (no Maven Central jar
// serves it): e is the background body of setApplicationContext, which sets up the gauge metadata and logs
// it for the app-start session when that session collects gauges.
package com.google.firebase.perf.session;

import android.content.Context;
import com.google.firebase.perf.session.gauges.GaugeManager;
import perfmetrics.ProcessState;
import perfsession.SessionDetails;

public class SessionManager {
    public final GaugeManager gaugeManager;

    public SessionManager(GaugeManager gaugeManager) {
        this.gaugeManager = gaugeManager;
    }

    public static void e(SessionManager manager, Context appContext, SessionDetails appStartSession) {
        manager.gaugeManager.initializeGaugeMetadataManager(appContext);
        if (appStartSession.isGaugeAndEventCollectionEnabled()) {
            manager.gaugeManager.logGaugeMetadata(appStartSession.sessionId(), ProcessState.FOREGROUND);
        }
    }
}

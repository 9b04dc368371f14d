// Stands for Firebase Performance's PerfSession (renamed perfsession.SessionDetails): a session id and
// whether the session was sampled to collect gauges and events.
package perfsession;

public class SessionDetails {
    private final String sessionId;
    private final boolean gaugeAndEventCollectionEnabled;

    public SessionDetails(String sessionId, boolean gaugeAndEventCollectionEnabled) {
        this.sessionId = sessionId;
        this.gaugeAndEventCollectionEnabled = gaugeAndEventCollectionEnabled;
    }

    public String sessionId() {
        return sessionId;
    }

    public boolean isGaugeAndEventCollectionEnabled() {
        return gaugeAndEventCollectionEnabled;
    }
}

package statemachine;

/**
 * A session as registered with an SPP connection's listeners (under its tag): the connection
 * hands it received data and link events.
 */
public final class SessionEntry {
    public final SppSession session;

    public SessionEntry(SppSession session) {
        this.session = session;
    }
}

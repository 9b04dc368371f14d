package ref;

/**
 * The host a TxScheduler sends through (kind 29, the only kind created).
 */
public final class HostRef {
    public final Object host;
    public final int kind;

    public HostRef(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }
}

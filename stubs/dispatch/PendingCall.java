// Stands for the argument pair of a deferred call, as the renamed code calls it (outside code).
package dispatch;

public final class PendingCall {
    public final Object first;
    public final Object second;

    public PendingCall(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}

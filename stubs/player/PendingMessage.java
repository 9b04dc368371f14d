// Stands for media3's PlayerMessage (an AAR no Maven Central jar serves): a message for a target,
// marked processed (and delivered or not) once handled; waiters are woken. A cancelled one is not delivered.
package player;

public class PendingMessage {
    public final MessageTarget target;
    public final int type;
    public final Object payload;
    public boolean isDelivered;
    public boolean isProcessed;
    private boolean canceled;

    public PendingMessage(MessageTarget target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    /** A cancelled message is not delivered. */
    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized void markProcessed(boolean delivered) {
        isDelivered |= delivered;
        isProcessed = true;
        notifyAll();
    }
}

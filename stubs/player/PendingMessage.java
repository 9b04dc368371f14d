// Stands for media3's PlayerMessage (an AAR no Maven Central jar serves): a message for a target,
// marked processed (and delivered or not) once handled; waiters are woken.
package player;

public class PendingMessage {
    public final MessageTarget target;
    public final int type;
    public final Object payload;
    public boolean isDelivered;
    public boolean isProcessed;

    public PendingMessage(MessageTarget target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markProcessed(boolean delivered) {
        isDelivered |= delivered;
        isProcessed = true;
        notifyAll();
    }
}

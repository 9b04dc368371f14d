// Stands for AbstractFuture.Cancellation of WorkManager's futures (outside code, renamed): the state of
// a cancelled future.
package futures;

public final class CancelledState {
    public final boolean wasInterrupted;

    public CancelledState(boolean wasInterrupted) {
        this.wasInterrupted = wasInterrupted;
    }
}

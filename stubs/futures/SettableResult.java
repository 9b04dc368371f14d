// Stands for WorkManager's SettableFuture (outside code, renamed): completed once, with a value, a
// cancellation, or by following another pending result (setSource).
package futures;

import pending.PendingResult;

public class SettableResult implements PendingResult {
    /** null while pending; the value, a CancelledState, or the PendingResult being followed. */
    public volatile Object state;

    public synchronized boolean set(Object value) {
        if (state != null) {
            return false;
        }
        state = value;
        return true;
    }

    public synchronized boolean setSource(PendingResult source) {
        if (state != null) {
            return false;
        }
        state = source;
        return true;
    }

    /** A pending result, or one that follows another, can still be cancelled. */
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (state != null && !(state instanceof PendingResult)) {
            return false;
        }
        state = new CancelledState(mayInterruptIfRunning);
        return true;
    }
}

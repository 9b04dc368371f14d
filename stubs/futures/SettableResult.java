// Stands for WorkManager's SettableFuture (outside code, renamed): completed once, with a value, a
// cancellation, or by following another pending result (setSource).
package futures;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import pending.PendingResult;

public class SettableResult implements PendingResult {
    /** null while pending; the value, a CancelledState, or the PendingResult being followed. */
    public volatile Object state;

    public synchronized boolean set(Object value) {
        if (state != null) {
            return false;
        }
        state = value;
        notifyAll();
        return true;
    }

    public synchronized boolean setSource(PendingResult source) {
        if (state != null) {
            return false;
        }
        state = source;
        notifyAll();
        return true;
    }

    /** A pending result, or one that follows another, can still be cancelled. */
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (state != null && !(state instanceof PendingResult)) {
            return false;
        }
        state = new CancelledState(mayInterruptIfRunning);
        notifyAll();
        return true;
    }

    /** Waits until completed; a followed result is waited for in turn, a cancelled one throws. */
    @Override
    public Object get() throws InterruptedException, ExecutionException {
        Object current;
        synchronized (this) {
            while (state == null) {
                wait();
            }
            current = state;
        }
        if (current instanceof CancelledState) {
            throw new CancellationException("Task was cancelled.");
        }
        if (current instanceof PendingResult) {
            return ((PendingResult) current).get();
        }
        return current;
    }
}

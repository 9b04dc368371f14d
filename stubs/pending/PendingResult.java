// Stands for Guava's ListenableFuture as WorkManager uses it (outside code, renamed): a result still
// to come; get waits for it.
package pending;

import java.util.concurrent.ExecutionException;

public interface PendingResult {
    Object get() throws InterruptedException, ExecutionException;
}

// Stands for Guava's ListenableFuture as WorkManager uses it (outside code, renamed): a result still
// to come.
package pending;

public interface PendingResult {
}

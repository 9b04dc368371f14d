// Stands for WorkManager's ListenableWorker.Result.Retry (outside code, renamed): the work asks to be
// run again later.
package outcome;

public final class RetryResult {
}

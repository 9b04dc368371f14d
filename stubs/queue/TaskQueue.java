// Stands for WorkManager's SerialExecutor (an AAR no Maven Central jar serves), as the renamed code
// calls it: scheduleNext starts the next queued task once the current one has run.
package queue;

public interface TaskQueue {
    void scheduleNext();
}

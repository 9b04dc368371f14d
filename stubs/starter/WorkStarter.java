// Stands for WorkManager's WorkerWrapper (outside code, renamed): the future of the whole run and the
// worker it starts.
package starter;

import androidx.work.ListenableWorker;
import futures.SettableResult;

public class WorkStarter {
    public final SettableResult future = new SettableResult();
    public final ListenableWorker worker;

    public WorkStarter(ListenableWorker worker) {
        this.worker = worker;
    }
}

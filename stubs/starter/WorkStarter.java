// Stands for WorkManager's WorkerWrapper (outside code, renamed): the future of the whole run and the
// worker it starts, and the work spec it runs.
package starter;

import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;
import futures.SettableResult;

public class WorkStarter {
    public final SettableResult future = new SettableResult();
    public final ListenableWorker worker;
    public final WorkSpec workSpec;

    public WorkStarter(ListenableWorker worker) {
        this(worker, null);
    }

    public WorkStarter(ListenableWorker worker, WorkSpec workSpec) {
        this.worker = worker;
        this.workSpec = workSpec;
    }
}

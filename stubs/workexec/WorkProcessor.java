// Stands for WorkManager's Processor (renamed workexec.WorkProcessor; an AAR no Maven Central jar serves):
// the running workers by work spec id, its lock, and the listeners told when a worker has executed.
package workexec;

import androidx.work.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import starter.WorkStarter;

public class WorkProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");

    public final Object lock = new Object();
    /** The running workers by work spec id. */
    public final Map<String, WorkStarter> workers = new HashMap<>();
    public final List<WorkListener> listeners = new ArrayList<>();

    public WorkStarter findWorker(String workSpecId) {
        return workers.get(workSpecId);
    }

    public WorkStarter removeWorker(String workSpecId) {
        return workers.remove(workSpecId);
    }
}

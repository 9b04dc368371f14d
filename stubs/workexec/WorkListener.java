// Stands for WorkManager's ExecutionListener (renamed workexec.WorkListener): told when a work spec has
// executed and whether it must be rescheduled.
package workexec;

import androidx.work.impl.model.WorkGenerationalId;

public interface WorkListener {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}

// Stands for Play services' Continuation (com.google.android.gms.tasks, no registry serves it):
// turns a finished task into the next task's result.
package common.tasks;

import tasks.ResultValue;

public interface ResultCallback {
    Object handleResult(ResultValue task) throws Exception;
}

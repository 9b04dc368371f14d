// Stands for Play services' SuccessContinuation (com.google.android.gms.tasks, no registry serves it),
// under the name the code gives it: makes the next task from a successful task's result.
package tasks;

public interface TaskContinuation {
    ResultValue then(Object result) throws Exception;
}

// Stands for Play services' Task (com.google.android.gms.tasks, no registry serves it), under the
// name the code gives it: an asynchronous result.
package tasks;

import java.util.concurrent.Executor;

import common.tasks.ResultCallback;

public abstract class ResultValue {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();

    /** A task already finished with result, or failed with e (Tasks.forResult / forException). */
    public static ResultValue completed(Object result, Exception e) {
        return new ResultValue() {
            @Override public boolean isSuccessful() { return e == null; }
            @Override public Object getResult() { return result; }
            @Override public Exception getException() { return e; }
        };
    }

    /**
     * Runs the continuation on executor once this task is finished (the stand-in's tasks are
     * finished when made) and gives a task with its value, or failed with what it threw.
     */
    public ResultValue continueWith(Executor executor, ResultCallback continuation) {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        executor.execute(() -> {
            try {
                result[0] = continuation.handleResult(this);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        return completed(result[0], error[0]);
    }
}

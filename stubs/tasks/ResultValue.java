// Stands for Play services' Task (com.google.android.gms.tasks, no registry serves it), under the
// name the code gives it: an asynchronous result.
package tasks;

public abstract class ResultValue {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}

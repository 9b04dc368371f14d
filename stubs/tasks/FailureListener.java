// Stands for Play services' OnFailureListener (com.google.android.gms.tasks, no registry serves it),
// under the name the code gives it: told when a task fails.
package tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}

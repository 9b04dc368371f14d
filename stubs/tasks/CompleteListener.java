// Stands for Play services' OnCompleteListener (com.google.android.gms.tasks, no registry serves it),
// under the name the code gives it: told when a task completes, successfully or not.
package tasks;

public interface CompleteListener {
    void onComplete(ResultValue task);
}

// Stands for WorkManager's ConstraintTracker (an AAR no Maven Central jar serves), as the renamed
// code calls it: holds the last state read for a constraint (battery, storage, network).
package tracking;

public class StateTracker {
    public Object state;

    public Object getState() {
        return state;
    }
}

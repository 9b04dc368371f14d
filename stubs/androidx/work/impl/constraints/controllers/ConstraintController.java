// Stand-in for WorkManager's androidx.work.impl.constraints.controllers.ConstraintController: decides
// whether a tracker value (network state, battery, storage...) leaves its constraint unmet, and the stop
// reason it gives then.
package androidx.work.impl.constraints.controllers;

public abstract class ConstraintController<T> {
    public abstract int getReason();

    public abstract boolean isConstrained(T value);
}

// Stand-in for WorkManager's androidx.work.impl.constraints.ConstraintsState: what a constraint controller
// reports for each new tracker value, met, or not met with the stop reason.
package androidx.work.impl.constraints;

public abstract class ConstraintsState {
    public static final class ConstraintsMet extends ConstraintsState {
        public static final ConstraintsMet INSTANCE = new ConstraintsMet();

        private ConstraintsMet() {
        }
    }

    public static final class ConstraintsNotMet extends ConstraintsState {
        public final int reason;

        public ConstraintsNotMet(int reason) {
            this.reason = reason;
        }

        public int getReason() {
            return reason;
        }
    }
}

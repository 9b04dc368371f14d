package lorvevel.anc.trigger;

import com.google.android.gms.internal.measurement.E1_2;

public final class StateInfo {
    public boolean active;
    public StateInfo parent;
    public E1_2 state;

    /**
     * A root entry prints its parent as "null". state must be set on this entry and its parent
     * before printing.
     */
    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder().append("state=").append(this.state.w()).append(",active=").append(this.active).append(",parent=");
        StateInfo stateInfo = this.parent;
        return append.append(stateInfo == null ? "null" : stateInfo.state.w()).toString();
    }
}

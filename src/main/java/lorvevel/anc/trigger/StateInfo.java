/*
 * Describes one node of the state hierarchy: its State, whether it is active, and its parent node.
 * toString prints the names, with "null" for a root node.
 */
package lorvevel.anc.trigger;

import com.android.internal.util.State;

public final class StateInfo {
    public boolean active;
    public StateInfo parent;
    public State state;

    @Override
    public final String toString() {
        // state must be set before toString is called, or getName fails.
        StringBuilder append = new StringBuilder().append("state=").append(this.state.getName()).append(",active=").append(this.active).append(",parent=");
        StateInfo stateInfo = this.parent;
        return append.append(stateInfo == null ? "null" : stateInfo.state.getName()).toString();
    }
}

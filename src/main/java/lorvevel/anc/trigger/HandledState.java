package lorvevel.anc.trigger;

import android.os.Message;

import com.android.internal.util.State;

/**
 * Always returns true. Apart from the owner check below, it ignores the message.
 */
public final class HandledState extends State {
    public final StateMachine stateMachine;

    public HandledState(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // com.android.internal.util.State
    public final boolean processMessage(Message msg) {
        // fails fast when the state machine has no owner
        stateMachine.stateMachine.getClass();
        return true;
    }
}

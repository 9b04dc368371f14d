package lorvevel.anc.trigger;

import android.os.Message;

import com.google.android.gms.internal.measurement.E1_2;

/**
 * Always returns true. Apart from the owner check below, it ignores the message.
 */
public final class HandledState extends E1_2 {
    public final StateMachine stateMachine;

    public HandledState(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // com.google.android.gms.internal.measurement.E1_2
    public final boolean A(Message msg) {
        // fails fast when the state machine has no owner
        stateMachine.owner.getClass();
        return true;
    }
}

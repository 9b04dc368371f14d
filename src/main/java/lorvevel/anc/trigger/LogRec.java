package lorvevel.anc.trigger;

import android.os.Message;

import com.android.internal.util.State;

/**
 * One processed message of a state machine: what it was, which state handled it (null if none),
 * the state it arrived in and the state it moved to.
 */
public final class LogRec {
    public long time;
    public int what;
    public State state;
    public State orgState;
    public State dstState;

    public void update(Message msg, State state, State orgState, State dstState) {
        this.time = System.currentTimeMillis();
        this.what = msg != null ? msg.what : 0;
        this.state = state;
        this.orgState = orgState;
        this.dstState = dstState;
    }

    @Override
    public String toString() {
        return "time=" + this.time
                + " processed=" + name(this.state)
                + " org=" + name(this.orgState)
                + " dest=" + name(this.dstState)
                + " what=" + this.what + "(0x" + Integer.toHexString(this.what) + ")";
    }

    private static String name(State s) {
        return s == null ? "<null>" : s.getName();
    }
}

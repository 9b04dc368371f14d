package statemachine;

import android.os.Message;

/**
 * A session as registered with a GATT manager's listeners (under its tag).
 */
public final class SessionGattListener {
    public final SppSession session;

    public SessionGattListener(SppSession session) {
        this.session = session;
    }

    /** The GATT link failed with this status: the session drops it and the host hears the status. */
    public final void onGattFailed(int status) {
        SppSession.logger.d(this.session.tag, "function = onGattFailed: " + status);
        SppSession s = this.session;
        s.sendMessage(Message.obtain(s.handler, SppSession.MSG_FAILED, status, 0));
    }
}

package io.flutter.plugin.editing;

import android.os.Message;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import statemachine.SessionEntry;
import statemachine.SppSession;

/**
 * The sessions listening to an SPP connection (the app's own class under this name, not a
 * Flutter one): a is the map of session tag to statemachine.SessionEntry. The connection calls
 * i() when it starts waiting for the device to be connectable and h() when it gives up.
 */
public final class i_2 {
    public Object a;

    /** The connectable check gave up: every session fails with 2002 (the link cannot be opened). */
    public final synchronized void h() {
        Iterator it = ((ConcurrentHashMap) this.a).entrySet().iterator();
        while (it.hasNext()) {
            SppSession session = ((SessionEntry) ((Map.Entry) it.next()).getValue()).session;
            SppSession.logger.d(session.tag, "function = onSppCheckConnectableTimeout");
            session.sendMessage(Message.obtain(session.handler, SppSession.MSG_FAILED, 2002, 0));
        }
    }

    /** A connectable check started: every session's host hears that it waits for the device. */
    public final synchronized void i() {
        Iterator it = ((ConcurrentHashMap) this.a).entrySet().iterator();
        while (it.hasNext()) {
            SppSession session = ((SessionEntry) ((Map.Entry) it.next()).getValue()).session;
            SppSession.logger.d(session.tag, "function = onSppWaitingConnectable");
            session.transport.onWaitingReady();
        }
    }
}

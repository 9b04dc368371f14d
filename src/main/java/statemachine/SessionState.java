/*
 * Implements every state of a link session as one class told apart by kind, so all six share the
 * session's fields. enter does the step's work on arrival: it marks the link ready and tells the
 * host, opens the physical link with retries, starts watching for the device to become
 * connectable, or closes the link. exit undoes what enter set for the ready and reconnecting
 * kinds. processMessage handles message 42 the same way in every state except idle, then
 * dispatches each message by kind. Every branch returns true, so each message counts as handled.
 */
package statemachine;

import android.os.Message;

import com.android.internal.util.State;

/**
 * One state of a link session, by kind: 0 initialized (ready), 1 connected, 2 connecting, 3 idle,
 * 4 reconnecting, 5 disconnecting. Messages are those of SppSession; a command that does not fit
 * the state is logged and dropped, and stale physical events (a disconnect already handled) are
 * ignored, so the host hears each change once.
 */
public final class SessionState extends State {
    public final SppSession session;
    public final int kind;

    public SessionState(SppSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public String getName() {
        // Kind 5 and any value outside 0 to 4 fall to the default, so an unexpected kind is named
        // DisconnectingState.
        switch (this.kind) {
            case 0:
                return "InitializedState";
            case 1:
                return "ConnectedState";
            case 2:
                return "ConnectingState";
            case 3:
                return "IdleState";
            case 4:
                return "ReconnectingState";
            default:
                return "DisconnectingState";
        }
    }

    @Override
    public void enter() {
        SppSession s = this.session;
        SppSession.logger.d(s.tag, "state = enter " + getName());
        switch (this.kind) {
            case 0:
                // The flag is set before the host callback runs, so the host already sees the link
                // as ready; exit clears it when the state is left.
                s.isConnected = true;
                s.transport.onInitialized();
                return;
            case 1:
                s.transport.onConnected();
                return;
            case 2:
                // Success leaves the session in connecting, where it waits for message 12 from the
                // physical layer.
                open(s);
                return;
            case 4:
                // Waits for the device: the physical layer reports when it is connectable again
                // (SPP: A2DP up, then command 1), or gives up (message 42).
                s.physical.startCheckConnectable();
                return;
            case 5: {
                // A result of 0 keeps the session here until message 22 arrives.
                int result = s.physical.close();
                // A link that could not be closed cleanly sends no disconnect event: it is down.
                if (result != 0) {
                    SppSession.logger.d(s.tag, "variable = close result: " + result);
                    s.transitionTo(s.idleState);
                    s.transport.onDisconnected();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void exit() {
        SppSession s = this.session;
        // These undo what enter set up for kinds 0 and 4; the other kinds set nothing that needs
        // undoing.
        if (this.kind == 0) {
            s.isConnected = false;
        } else if (this.kind == 4) {
            s.physical.stopCheckConnectable();
        }
    }

    /** Opens the physical link; a failure is tried again up to maxRetry times, then reported. */
    private static void open(SppSession s) {
        // The count restarts on each connect. With maxRetry 2, opens at counts 0 and 1 fail and
        // raise the count; the third fails at count 2, which is not below maxRetry, so the session
        // goes idle and the host gets the error. That makes three opens in all.
        s.retryCount = 0;
        while (true) {
            int result = s.physical.open(s.params);
            if (result == 0) {
                return;
            }
            SppSession.logger.e(s.tag, "error = open failed: " + result + ", retry: " + s.retryCount);
            if (s.retryCount >= s.maxRetry) {
                s.transitionTo(s.idleState);
                s.transport.onError(result);
                return;
            }
            s.retryCount++;
        }
    }

    @Override
    public boolean processMessage(Message msg) {
        SppSession s = this.session;
        int what = msg.what;
        SppSession.logger.d(s.tag, "state = " + getName() + " process: " + what);
        // In idle the link is already down and the host was already told, so a late failure is
        // dropped.
        if (what == SppSession.MSG_FAILED) {
            if (this.kind != 3) {
                // Reconnecting is entered only from idle, so no link is open to close.
                if (this.kind != 4) {
                    s.physical.close();
                }
                s.transitionTo(s.idleState);
                s.transport.onError(msg.arg1);
            }
            return true;
        }
        switch (this.kind) {
            case 0: // initialized
                switch (what) {
                    case 4: {
                        // A failed write is only logged: the host is not told, and the session
                        // stays initialized.
                        int result = s.physical.write((byte[]) msg.obj);
                        if (result != 0) {
                            SppSession.logger.e(s.tag, "error = write failed: " + result);
                        }
                        return true;
                    }
                    case 2:
                        s.transitionTo(s.disconnectingState);
                        return true;
                    case 22:
                        linkLost(s);
                        return true;
                    default:
                        return ignore(what);
                }
            case 1: // connected
                switch (what) {
                    case 3: {
                        // Success stays connected until the physical layer queues 32. A failure is
                        // reported, but the state does not change.
                        int result = s.physical.doInit();
                        if (result != 0) {
                            s.transport.onError(result);
                        }
                        return true;
                    }
                    case 32:
                        s.transitionTo(s.initializedState);
                        return true;
                    case 2:
                        s.transitionTo(s.disconnectingState);
                        return true;
                    case 22:
                        linkLost(s);
                        return true;
                    default:
                        return ignore(what);
                }
            case 2: // connecting
                switch (what) {
                    case 12:
                        s.transitionTo(s.connectedState);
                        return true;
                    case 2:
                        s.transitionTo(s.disconnectingState);
                        return true;
                    case 22:
                        linkLost(s);
                        return true;
                    default:
                        return ignore(what);
                }
            case 3: // idle
                switch (what) {
                    case 1:
                        s.transitionTo(s.connectingState);
                        return true;
                    case 5:
                        s.transitionTo(s.reconnectingState);
                        return true;
                    default:
                        return ignore(what);
                }
            case 4: // reconnecting
                switch (what) {
                    case 1:
                        s.transitionTo(s.connectingState);
                        return true;
                    // No link is open while reconnecting, so a disconnect goes straight to idle
                    // instead of through disconnecting.
                    case 2:
                        s.transitionTo(s.idleState);
                        s.transport.onDisconnected();
                        return true;
                    default:
                        return ignore(what);
                }
            default: // disconnecting
                switch (what) {
                    // Only the physical disconnect ends this state. A second command 2 is ignored,
                    // so the host hears onDisconnected once.
                    case 22:
                        s.transitionTo(s.idleState);
                        s.transport.onDisconnected();
                        return true;
                    default:
                        return ignore(what);
                }
        }
    }

    /** The link went down without being asked to. */
    private static void linkLost(SppSession s) {
        s.transitionTo(s.idleState);
        s.transport.onDisconnected();
    }

    /**
     * Returning true marks the message as handled, so an unfitting message is consumed here rather
     * than passed on.
     */
    private boolean ignore(int what) {
        SppSession.logger.d(this.session.tag, "state = " + getName() + " ignores " + what);
        return true;
    }
}

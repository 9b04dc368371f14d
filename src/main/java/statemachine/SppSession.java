package statemachine;

import android.os.HandlerThread;
import android.os.Message;

import app.callbacks.SppBase;

import callback.HostCallback;

import com.android.internal.util.State;
import com.lorvevel.liblogger.LorvevelLogger;

import link.ConnectParams;

import lorvevel.anc.trigger.StateMachine;

/**
 * The link session of one host (SPP or GATT): a state machine on its own thread over the
 * physical layer. The host queues commands 1 connect, 2 disconnect, 3 initialize, 4 send (obj the
 * bytes) and 5 reconnect; the physical layer queues its events 12 connected, 32 initialized and 22
 * disconnected, and 42 failed (arg1 the error code). The session goes idle, connecting, connected,
 * initialized (ready: isConnected, data may be written) and back through disconnecting, or waits
 * in reconnecting until the device is connectable again; each step is told to the host through
 * transport.
 */
public final class SppSession {
    /** Message: the physical layer failed or gave up (arg1 is the error code for the host). */
    public static final int MSG_FAILED = 42;

    public static LorvevelLogger logger = LorvevelLogger.getInstance();

    public String tag;
    public String name;
    public HandlerThread handlerThread;
    public StateMachine handler;
    public ConnectParams params;
    public SppBase physical;
    public HostCallback transport;
    public SessionState idleState;
    public SessionState connectingState;
    public SessionState connectedState;
    public SessionState disconnectingState;
    public SessionState initializedState;
    public SessionState reconnectingState;
    /** How many more times a failed open is tried before the error goes to the host. */
    public int maxRetry;
    /** Opens tried so far for the current connect. */
    public int retryCount;
    /** True only while initialized: the link can carry data. */
    public volatile boolean isConnected;

    public final void addState(State state) {
        this.handler.addState(state);
    }

    public final void transitionTo(State state) {
        this.handler.transitionTo(state);
    }

    /** Queues the message on the session thread; dropped once the engine is gone. */
    public final void sendMessage(Message msg) {
        StateMachine smHandler = this.handler;
        if (smHandler == null) {
            return;
        }
        smHandler.sendMessage(msg);
    }
}

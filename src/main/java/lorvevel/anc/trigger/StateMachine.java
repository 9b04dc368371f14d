package lorvevel.anc.trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.internal.util.State;

import java.util.ArrayList;
import java.util.HashMap;

import records.LogRecords;

/**
 * The engine of Android's hierarchical state machine (its SmHandler), shared by the host's
 * session, the ANC user trigger and the FOTA states. The owner fills the fields, adds its states,
 * builds the state stack from initialState and sends message -2 with initToken; each state is
 * entered root first. A message goes to the current state and up to its parents until one
 * handles it. After it, a pending transitionTo exits the states up to the common parent, enters
 * the new ones, and puts the deferred messages at the front of the queue.
 */
public final class StateMachine extends Handler {
    public static final int SM_QUIT_CMD = -1;
    public static final int SM_INIT_CMD = -2;
    /** obj of the init and quit messages, so that no other message passes for them. */
    public static final Object initToken = new Object();

    public boolean debug;
    public boolean hasQuit;
    public boolean constructionCompleted;
    public LogRecords logRecords;
    public StateInfo[] stateStack;
    public int stateStackTopIndex = -1;
    public StateInfo[] tempStateStack;
    public int tempStateStackCount;
    public HandledState haltingState;
    public UnhandledState quittingState;
    public HashMap<State, StateInfo> stateInfoMap = new HashMap<>();
    public State initialState;
    public State destState;
    public ArrayList<Message> deferredMessages = new ArrayList<>();
    /** The state machine that owns this engine. */
    public Object stateMachine;

    public StateMachine(Looper looper) {
        super(looper);
    }

    public final StateInfo addState(State state) {
        return addState(state, null);
    }

    public final StateInfo addState(State state, State parent) {
        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = this.stateInfoMap.get(parent);
            if (parentInfo == null) {
                parentInfo = addState(parent, null);
            }
        }
        StateInfo info = this.stateInfoMap.get(state);
        if (info == null) {
            info = new StateInfo();
            this.stateInfoMap.put(state, info);
        }
        if (info.parent != null && info.parent != parentInfo) {
            throw new RuntimeException("state already added");
        }
        info.state = state;
        info.parent = parentInfo;
        info.active = false;
        return info;
    }

    public final void transitionTo(State state) {
        this.destState = state;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.hasQuit) {
            return;
        }
        State processed = null;
        if (this.constructionCompleted || msg.what == SM_QUIT_CMD) {
            processed = processMsg(msg);
        } else if (msg.what == SM_INIT_CMD && msg.obj == initToken) {
            this.constructionCompleted = true;
            invokeEnterMethods(0);
        } else {
            throw new RuntimeException("StateMachine.handleMessage: The start method not called, received msg: " + msg);
        }
        performTransitions(processed, msg);
    }

    private State processMsg(Message msg) {
        StateInfo current = this.stateStack[this.stateStackTopIndex];
        if (msg.what == SM_QUIT_CMD && msg.obj == initToken) {
            transitionTo(this.quittingState);
        } else {
            while (!current.state.processMessage(msg)) {
                current = current.parent;
                if (current == null) {
                    break;
                }
            }
        }
        return current != null ? current.state : null;
    }

    private void performTransitions(State processed, Message msg) {
        State orgState = this.stateStack[this.stateStackTopIndex].state;
        if (this.logRecords != null && msg.obj != initToken) {
            this.logRecords.add(msg, processed, orgState, this.destState);
        }
        State dest = this.destState;
        if (dest != null) {
            while (true) {
                StateInfo common = setupTempStateStack(dest);
                invokeExitMethods(common);
                invokeEnterMethods(moveTempStateStack());
                moveDeferredMessagesToFront();
                if (dest == this.destState) {
                    break;
                }
                dest = this.destState;
            }
            this.destState = null;
        }
        if (dest != null && dest == this.quittingState) {
            this.hasQuit = true;
            this.deferredMessages.clear();
        }
    }

    private StateInfo setupTempStateStack(State dest) {
        this.tempStateStackCount = 0;
        StateInfo info = this.stateInfoMap.get(dest);
        do {
            this.tempStateStack[this.tempStateStackCount++] = info;
            info = info.parent;
        } while (info != null && !info.active);
        return info;
    }

    private void invokeExitMethods(StateInfo common) {
        while (this.stateStackTopIndex >= 0 && this.stateStack[this.stateStackTopIndex] != common) {
            StateInfo top = this.stateStack[this.stateStackTopIndex];
            top.state.exit();
            top.active = false;
            this.stateStackTopIndex--;
        }
    }

    private void invokeEnterMethods(int start) {
        for (int i = start; i <= this.stateStackTopIndex; i++) {
            this.stateStack[i].state.enter();
            this.stateStack[i].active = true;
        }
    }

    /** Moves the temp stack (child first) onto the state stack (root first); returns the first new index. */
    public final int moveTempStateStack() {
        int start = this.stateStackTopIndex + 1;
        int j = start;
        for (int i = this.tempStateStackCount - 1; i >= 0; i--) {
            this.stateStack[j++] = this.tempStateStack[i];
        }
        this.stateStackTopIndex = j - 1;
        return start;
    }

    private void moveDeferredMessagesToFront() {
        for (int i = this.deferredMessages.size() - 1; i >= 0; i--) {
            sendMessageAtFrontOfQueue(this.deferredMessages.get(i));
        }
        this.deferredMessages.clear();
    }
}

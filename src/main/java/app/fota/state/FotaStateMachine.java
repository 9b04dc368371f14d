package app.fota.state;

import android.os.HandlerThread;
import android.os.Message;

import com.android.internal.util.State;
import com.lorvevel.liblogger.LorvevelLogger;

import fota2.FotaManager2;

import java.util.ArrayList;
import java.util.HashMap;

import lorvevel.anc.trigger.HandledState;
import lorvevel.anc.trigger.StateInfo;
import lorvevel.anc.trigger.StateMachine;
import lorvevel.anc.trigger.UnhandledState;
import lorvevel.device.control.AB1568FotaControl;

/**
 * The LE Audio update of an earbud pair, agent then partner, on the one state machine engine
 * (its own thread): Idle, AgentQuery, AgentFota, ConnectLeaPartner, PartnerQuery, PartnerFota,
 * AgentCommit, Reconnection, Final. Events come as message 16 with a fota.FotaEvent (from
 * FotaManager2 and LorvevelSdkManager); each state's entry calls FotaManager2.
 */
public final class FotaStateMachine {
    public final LorvevelLogger logger;
    public final FotaManager2 manager;
    public final HandlerThread handlerThread;
    /** The engine; messages for the machine are sent to it. */
    public final StateMachine handler;
    public final ConfigurableState agentFotaState;
    public final ConfigurableState agentQueryState;
    public final ConfigurableState connectLeaPartnerState;
    public final ConfigurableState finalState;
    public final ConfigurableState idleState;
    public final ConfigurableState partnerFotaState;
    public final ConfigurableState partnerQueryState;
    public final ConfigurableState reconnectionState;
    public final AgentCommitState agentCommitState;
    /** A pair (agent and partner) rather than one device. */
    public volatile boolean isDualDevice;
    /** The partner was already programmed, so the commit waits for the agent alone. */
    public volatile boolean isTwsResume;
    public volatile boolean isPartnerExisting;
    public volatile boolean isAgentReconnect;
    /** The connected role is the expected one (the SDK's device role index 64). */
    public volatile boolean checkConnectedRolePass;

    public FotaStateMachine(AB1568FotaControl control, int mode) {
        this.logger = control.mLogger;
        this.manager = (FotaManager2) control.manager;
        this.manager.machine = this;
        this.logger.d("LorvevelLeaFotaStateMachine", "function = FotaStateMachine(" + mode + ")");
        (this.handlerThread = new HandlerThread("LorvevelLeaFotaStateMachine")).start();
        StateMachine engine = new StateMachine(this.handlerThread.getLooper());
        engine.stateInfoMap = new HashMap<>();
        engine.deferredMessages = new ArrayList<>();
        engine.stateStackTopIndex = -1;
        engine.stateMachine = this;
        engine.haltingState = new HandledState(engine);
        engine.quittingState = new UnhandledState();
        engine.addState(engine.haltingState);
        engine.addState(engine.quittingState);
        this.handler = engine;
        this.agentFotaState = new ConfigurableState(this, 0);
        this.agentQueryState = new ConfigurableState(this, 1);
        this.connectLeaPartnerState = new ConfigurableState(this, 2);
        this.finalState = new ConfigurableState(this, 3);
        this.idleState = new ConfigurableState(this, 4);
        this.partnerFotaState = new ConfigurableState(this, 5);
        this.partnerQueryState = new ConfigurableState(this, 6);
        this.reconnectionState = new ConfigurableState(this, 7);
        this.agentCommitState = new AgentCommitState(this);
        State[] states = {this.idleState, this.agentQueryState, this.agentFotaState, this.connectLeaPartnerState,
                this.partnerQueryState, this.partnerFotaState, this.agentCommitState, this.reconnectionState, this.finalState};
        for (State state : states) {
            engine.addState(state);
        }
        engine.initialState = this.idleState;
        // No state has a parent, so each stack holds one entry; Idle is entered by the init message.
        engine.stateStack = new StateInfo[1];
        engine.tempStateStack = new StateInfo[1];
        engine.tempStateStack[0] = engine.stateInfoMap.get(this.idleState);
        engine.tempStateStackCount = 1;
        engine.moveTempStateStack();
        engine.sendMessageAtFrontOfQueue(engine.obtainMessage(StateMachine.SM_INIT_CMD, StateMachine.initToken));
    }

    public final void transitionTo(State state) {
        this.handler.transitionTo(state);
    }

    /** Keeps a copy of the message for the next state (the engine recycles the original). */
    public final void deferMessage(Message msg) {
        Message copy = this.handler.obtainMessage();
        copy.copyFrom(msg);
        this.handler.deferredMessages.add(copy);
    }

    public final void setPartnerExisting(boolean partnerExisting) {
        this.isPartnerExisting = partnerExisting;
        this.logger.d("LorvevelLeaFotaStateMachine", "mIsPartnerExisting = " + partnerExisting);
    }

    /** Ends the engine's thread. */
    public final void quit() {
        this.handlerThread.quitSafely();
    }
}

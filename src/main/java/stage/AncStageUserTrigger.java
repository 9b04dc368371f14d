package stage;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import app.anc.AncManager;
import fota.ListenerMgr;
import lorvevel.anc.trigger.AncData;
import lorvevel.anc.trigger.AncState;
import lorvevel.anc.trigger.AncUserTriggerStateMachine;
import lorvevel.anc.trigger.HandledState;
import lorvevel.anc.trigger.StateInfo;
import lorvevel.anc.trigger.StateMachine;
import lorvevel.anc.trigger.UnhandledState;
import records.LogRecords;
import result.TriggerResultHandler;

/**
 * The user-triggered ANC calibration as one stage of AncManager's queue. Starting it builds an
 * AncUserTriggerStateMachine on its own thread and starts it in its START state; the earbuds'
 * packets go to the machine (receiveData) instead of the generic answer handling, and the machine
 * moves the queue on itself when it finishes (finishFlow).
 */
public final class AncStageUserTrigger extends AncStage {
    public TriggerResultHandler resultHandler;
    public AncUserTriggerStateMachine stateMachine;
    /** Sets the ANC mode on (1) or off after the calibration. */
    public boolean enableFlag;
    /** Calibrates the partner too. */
    public boolean relayFlag;
    /** Where finishFlow reports the result: the manager's ANC listeners. */
    public ListenerMgr listenerHost;

    public AncStageUserTrigger(AncManager manager) {
        super(manager);
        this.listenerHost = manager.listenerRegistry;
    }

    @Override
    protected byte[] payload() {
        return new byte[0];
    }

    @Override
    public void start() {
        this.isWaitingResp = true;
        AncManager mgr = this.manager;
        mgr.responseTimeoutMs = 60000;
        AncUserTriggerStateMachine m = new AncUserTriggerStateMachine();
        m.name = "AncUserTriggerStateMachine";
        m.logger = this.logger;
        m.ancMgr = mgr;
        m.mgrHolder = this.resultHandler;
        m.hasPartner = this.relayFlag && mgr.partner != null;
        m.sessionKey = mgr.partner == null ? new byte[2] : new byte[]{mgr.partner.firstByte, mgr.partner.secondByte};
        m.agentData = new AncData();
        m.partnerData = new AncData();
        m.agentData.ancMode = this.enableFlag ? 1 : 0;
        m.partnerData.ancMode = m.agentData.ancMode;
        m.eventLog = "";
        m.lastEvent = "Init";
        m.startTime = (int) System.currentTimeMillis();
        m.lastEventTime = m.startTime;
        m.isRunning = true;
        this.stateMachine = m;

        (m.handlerThread = new HandlerThread(m.name)).start();
        StateMachine sm = new StateMachine(m.handlerThread.getLooper());
        LogRecords logRecords = new LogRecords(20);
        logRecords.records = new Vector<>();
        sm.logRecords = logRecords;
        sm.stateInfoMap = new HashMap<>();
        sm.deferredMessages = new ArrayList<>();
        sm.haltingState = new HandledState(sm);
        sm.quittingState = new UnhandledState();
        sm.stateMachine = m;
        sm.addState(sm.haltingState);
        sm.addState(sm.quittingState);
        m.stateMachine = sm;
        m.idleState = new AncState(m, AncState.IDLE);
        m.startState = new AncState(m, AncState.START);
        m.waitState = new AncState(m, AncState.WAIT);
        m.calibrateState = new AncState(m, AncState.CALIBRATE);
        m.pzState = new AncState(m, AncState.PZ);
        m.finishState = new AncState(m, AncState.FINISH);
        m.endState = new AncState(m, AncState.END);
        m.addState(m.idleState);
        m.addState(m.startState);
        m.addState(m.waitState);
        m.addState(m.calibrateState);
        m.addState(m.pzState);
        m.addState(m.finishState);
        m.addState(m.endState);
        sm.initialState = m.startState;
        // The states have no parents: both stacks hold one entry.
        sm.stateStack = new StateInfo[1];
        sm.tempStateStack = new StateInfo[1];
        sm.tempStateStack[0] = sm.stateInfoMap.get(sm.initialState);
        sm.tempStateStackCount = 1;
        sm.stateStackTopIndex = -1;
        sm.moveTempStateStack();
        sm.sendMessageAtFrontOfQueue(sm.obtainMessage(StateMachine.SM_INIT_CMD, StateMachine.initToken));
    }

    /**
     * Hands the earbuds' packets to the machine (a relayed one, id 3329, is the partner's) and
     * returns false: the answer is the machine's, and the machine moves the queue on.
     */
    @Override
    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        if (this.stateMachine != null && (raceType == 91 || raceType == 93)) {
            this.stateMachine.receiveData(packet, raceId == 3329);
        }
        return false;
    }
}

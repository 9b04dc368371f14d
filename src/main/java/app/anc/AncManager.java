/*
 * Sends ANC commands to a connected device through a first-in-first-out queue of AncStage objects
 * and passes device notifications on to registered AncListener instances. Each public request
 * method builds one or more configured stages, offers them to stageQueue in the order they must
 * run, then calls pollStageQueue, which starts the queue head only when no stage is current.
 * currentStage is the shared handle that pollStageQueue checks and terminateUserTrigger inspects.
 * The static processNotification and updatePartner read raw packets at fixed byte offsets to feed
 * the listeners and the partner field, and destroy detaches from the Transport by the tag the
 * constructor used.
 */
package app.anc;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ResponseTimeoutTask;
import app.packet.Header;

import lorvevel.anc.trigger.AncUserTriggerStateMachine;

import android.os.Handler;
import android.os.Message;

import callback.AncCallbacks;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.ListenerMgr;

import util.ByteUtil;

import host.Transport;

import result.TriggerResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import logging.LogUtil;

import ancdata.EnvDetectionData;
import ancdata.TriggerCoef;

import role.FotaRole;

import stage.AncStage;
import stage.AncStageCommand;
import stage.AncStageGetInfo;
import stage.AncStageSetTarget;
import stage.AncStageStatusQuery;
import stage.AncStageUpdateCoef;
import stage.AncStageUserTrigger;

/**
 * Manages ANC (Active Noise Cancellation) functionality via a sequential stage queue.
 * <p>
 * Commands are queued as stages and executed one at a time; device notifications
 * are parsed and forwarded to the registered {@link AncListener}s.
 */

public final class AncManager implements AncCallbacks {

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final boolean enable = true;
    /**
     * Raw queue whose elements pollStageQueue casts to AncStage, so only AncStage instances may be
     * offered; stages leave it strictly in offer order.
     */
    public final ConcurrentLinkedQueue stageQueue = new ConcurrentLinkedQueue(); /*!< Sequential queue of ANC stages executed by the manager. */

    /**
     * pollStageQueue starts the next queued stage only while this is null, so a non-null value
     * holds back every later stage.
     */
    public AncStage currentStage; /*!< The currently executing ANC stage. */
    /**
     * Set by updatePartner to the first entry whose first byte is 5, or to null when a matching
     * response has no such entry.
     */
    public Header partner; /*!< Partner entry reported by the device, if present. */

    public Timer responseTimer;
    public ResponseTimeoutTask timeoutTask;
    /**
     * Default response timeout of 2000 ms.
     */
    public int responseTimeoutMs = 2000;

    public boolean running = false;
    /** When set, a stage that fails with no retry left clears the queue and reports onStopped. */
    public boolean stopWhenFail;
    /**
     * pollLock guards taking and starting the queue head in pollStageQueue; stopLock serialises
     * stopResponseTimer so the timer and task are cancelled and nulled as one step.
     */
    public final ReentrantLock pollLock = new ReentrantLock();
    public final ReentrantLock stopLock = new ReentrantLock();


    public final Handler handler;
    public final ListenerMgr listenerRegistry;
    public final Transport deviceConnection;


    /**
     * The state and packet listeners are registered under the tag "LorvevelAncMgr"; destroy removes
     * them by that same tag, so the two must stay in step.
     */
    public AncManager(Transport deviceConnection, Handler handler) {
        // Both handlers are given this manager as their callback target; they are attached to the
        // Transport below.
        FotaPacketHandler mLorvevelPacketListener = new FotaPacketHandler(this, 6);
        HostEventDispatcher mStateListener = new HostEventDispatcher(this, 7);
        this.handler = handler;
        // Listeners are kept in a ConcurrentHashMap keyed by tag; addListener and destroy also
        // synchronise on the registry object.
        ListenerMgr listenerMgr = new ListenerMgr(2);
        listenerMgr.logger = LorvevelLogger.getInstance();
        listenerMgr.listeners = new ConcurrentHashMap<>();
        this.listenerRegistry = listenerMgr;
        this.deviceConnection = deviceConnection;
        this.deviceConnection.addStateListener("LorvevelAncMgr", mStateListener);
        this.deviceConnection.addPacketListener("LorvevelAncMgr", mLorvevelPacketListener);

    }

    /**
     * The first listener registered under a tag wins: a second call with the same tag is ignored
     * without replacing or reporting, so a caller must use a new tag or destroy first.
     */
    public final void addListener(String tag, AncListener listener) {
        ListenerMgr listenerMgr = this.listenerRegistry;
        synchronized (listenerMgr) {
            if (!listenerMgr.listeners.containsKey(tag)) {
                listenerMgr.logger.d("LorvevelAncListenerMgr", "addListener: tag = ".concat(tag));
                listenerMgr.listeners.put(tag, listener);
            }
        }
    }

    public final Transport getDeviceConnection() {
        return this.deviceConnection;
    }

    /**
     * Teardown order is timer first, then the scheduler lock and both Transport listeners, then
     * the listener registry; any exception is logged and not rethrown, so steps after a failing
     * one are skipped.
     */
    public final void destroy() {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncMgr", "destroy()");
        try {
            this.stopResponseTimer();
            if (this.deviceConnection != null) {
                this.deviceConnection.unlockScheduler("LorvevelANC");
                this.deviceConnection.removeStateListener("LorvevelAncMgr");
                this.deviceConnection.removePacketListener("LorvevelAncMgr");
            }
            ListenerMgr listenerMgr = this.listenerRegistry;
            listenerMgr.logger.d("LorvevelAncListenerMgr", "clearListener");
            synchronized (listenerMgr) {
                listenerMgr.listeners.clear();
                listenerMgr.logger.d("LorvevelAncListenerMgr", "cleared");
            }
        } catch (Exception e) {
            this.logger.e(e);
        }
    }

    /**
     * Queues a single user-trigger stage with up to 5 retries on command 2305 and packet type 91;
     * terminateUserTrigger recognises this stage only by the name set here, so the two literals
     * must stay identical.
     */
    public final void startAncUserTrigger(boolean enableFlag, boolean relayFlag) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        AncStageUserTrigger stage = new AncStageUserTrigger(this);
        stage.maxRetry = 5;
        stage.resultHandler = new TriggerResultHandler(stage);
        stage.stageName = "AncStageStartAncUserTrigger";
        stage.commandId = 2305;
        stage.packetType = 91;
        stage.enableFlag = enableFlag;
        stage.relayFlag = relayFlag;
        stage.manager = this;
        clqQueue.offer(stage);
        pollStageQueue();
    }

    /**
     * Queues the stages in their required order: status query, coefficient update on command 3604,
     * an optional relay copy, then a set-target stage; with relayFlag true that is four stages,
     * with false three.
     */
    public final void updateAncUserTriggerCoef(boolean relayFlag, TriggerCoef coef) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        clqQueue.offer(new AncStageStatusQuery(this, 0));
        AncStageUpdateCoef stage = new AncStageUpdateCoef(this, 0);
        stage.stageName = "AncStageUpdateAncUserTriggerCoef";
        stage.commandId = 3604;
        stage.packetType = 91;
        stage.type = 2;
        FotaRole role = FotaRole.AGENT;
        stage.useCoef = true;
        stage.coef = coef;
        clqQueue.offer(stage);

        if (relayFlag) {
            // The relay stage is sent as command 3329 with packet type 93 and carries the inner
            // command 3604 and type 91 as its relay fields.
            AncStageUpdateCoef relayStage = new AncStageUpdateCoef(this, 1);
            relayStage.stageName = "AncStageUpdateAncUserTriggerCoefRelay";
            relayStage.commandId = 3329;
            relayStage.packetType = 93;
            relayStage.relayCommandId = 3604;
            relayStage.relayPacketType = 91;
            relayStage.type = 2;
            relayStage.isRelay = true;
            relayStage.useCoef = true;
            relayStage.coef = coef;
            clqQueue.offer(relayStage);
        }
        clqQueue.offer(new AncStageSetTarget(this, 0));
        pollStageQueue();
    }

    /**
     * Same stage sequence as updateAncUserTriggerCoef, but useCoef is false and no coefficient
     * object is attached, so each update stage gets no caller-supplied coefficients; z adds the
     * relay stage.
     */
    public final void updateAncUserTriggerCoefLocal(boolean z) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        clqQueue.offer(new AncStageStatusQuery(this, 0));

        AncStageUpdateCoef stage = new AncStageUpdateCoef(this, 0);
        stage.stageName = "AncStageUpdateAncUserTriggerCoef";
        stage.commandId = 3604;
        stage.packetType = 91;
        stage.type = 2;
        FotaRole role = FotaRole.AGENT;
        stage.useCoef = false;
        clqQueue.offer(stage);

        if (z) {
            AncStageUpdateCoef relayStage = new AncStageUpdateCoef(this, 1);
            relayStage.stageName = "AncStageUpdateAncUserTriggerCoefRelay";
            relayStage.commandId = 3329;
            relayStage.packetType = 93;
            relayStage.relayCommandId = 3604;
            relayStage.relayPacketType = 91;
            relayStage.type = 2;
            relayStage.isRelay = true;
            relayStage.useCoef = false;
            clqQueue.offer(relayStage);
        }
        clqQueue.offer(new AncStageSetTarget(this, 0));
        pollStageQueue();
    }

    /**
     * Returns false when nothing is running or the current stage is not the user-trigger stage.
     * Otherwise it marks the state machine's agentGenPzOk flag and posts message 34 to it, and the
     * stage's own handling proceeds from there.
     */
    public final boolean terminateUserTrigger() {
        AncStage currentStage = this.currentStage;
        if (currentStage == null || currentStage.stageName != "AncStageStartAncUserTrigger") return false;
        AncUserTriggerStateMachine stateMachine = ((AncStageUserTrigger) currentStage).stateMachine;
        stateMachine.logger.d("AncUserTriggerStateMachine", "Terminate manually");
        stateMachine.agentGenPzOk = true;
        Message msg = new Message();
        msg.what = 34;
        stateMachine.sendToHandler(msg);
        return true;
    }


    /**
     * Status query on command 3607: AncStageCommand variant 1 with type 3 and parameter 2;
     * setEnvDetectionStatus uses variant 2 on the same command with parameter 1 or 0.
     */
    public final void requestEnvDetectionStatus() {
        ConcurrentLinkedQueue cpQueue = this.stageQueue;
        AncStageCommand command = new AncStageCommand(this, 1);
        command.type = 3;
        command.parameter = 2;
        command.stageName = "AncStageGetEnvironmentDetectionStatus";
        command.commandId = 3607;
        command.packetType = 91;
        cpQueue.offer(command);
        pollStageQueue();
    }

    public final void setEnvDetectionStatus(boolean z) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        AncStageCommand command = new AncStageCommand(this, 2);
        command.type = 3;
        command.stageName = "AncStageSetEnvironmentDetectionStatus";
        command.commandId = 3607;
        command.packetType = 91;
        command.parameter = z ? 1 : 0;
        clqQueue.offer(command);
        pollStageQueue();
    }

    /**
     * Wind detection is switched through AncStageGetInfo variant 4 on command 3607, passing 1 to
     * enable and 0 to disable.
     */
    public final void setWindDetectionStatus(boolean z) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        AncStageGetInfo getInfo = new AncStageGetInfo(this, 4);
        getInfo.stageName = "AncStageSetWindDetectionStatus";
        getInfo.commandId = 3607;
        getInfo.packetType = 91;
        getInfo.parameter = z ? 1 : 0;
        clqQueue.offer(getInfo);
        pollStageQueue();
    }

    /**
     * Reads environment detection info on command 3605 with parameter 3; the device's reply is
     * decoded by processNotification, where command 3605 with data type 3 or 2 is reported under
     * module 300 or 301.
     */
    public final void requestEnvDetectionInfo() {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        AncStageGetInfo getInfo = new AncStageGetInfo(this, 1);
        getInfo.parameter = 3;
        getInfo.stageName = "AncStageGetEnvironmentDetectionInfo";
        getInfo.commandId = 3605;
        getInfo.packetType = 91;
        clqQueue.offer(getInfo);
        pollStageQueue();
    }

    public final void requestEarCompStatus(boolean relayFlag) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        // When relayFlag is set, a status query on command 2305 is queued ahead of the
        // compensation request, so it always runs first.
        if (relayFlag) {
            AncStageStatusQuery statusQuery = new AncStageStatusQuery(this, 1);
            statusQuery.commandId = 2305;
            statusQuery.packetType = 91;
            clqQueue.offer(statusQuery);
        }

        AncStageCommand getInfo = new AncStageCommand(this, 0);
        getInfo.type = 2;
        getInfo.parameter = 2;
        getInfo.stageName = "AncStageGetEarCompensationStatus";
        getInfo.commandId = 3606;
        getInfo.packetType = 93;

        clqQueue.offer(getInfo);
        pollStageQueue();
    }

    public final void setTargetModule(int nbTarget) {
        ConcurrentLinkedQueue clqQueue = this.stageQueue;
        AncStageSetTarget picker = new AncStageSetTarget(this, 0);
        picker.commandId = 3590;
        picker.packetType = 91;
        // The narrowing cast keeps only the low 8 bits, so values outside -128..127 wrap; for
        // example 300 is sent as 44.
        picker.targetModule = (byte) nbTarget;
        clqQueue.offer(picker);
        pollStageQueue();
    }


    /**
     * Runs under both the object monitor and pollLock; the lock is first tried without waiting,
     * then for up to 5 s, and if it is still not held nothing happens. A stage offered while
     * another is current only stays queued until a later call finds currentStage null.
     */
    public final synchronized void pollStageQueue() {
        ReentrantLock reentrantLock;
        this.logger.d("LorvevelAncMgr", "startPollStageQueue");
        try {
            if (this.pollLock.tryLock() || this.pollLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                if (this.currentStage == null) {
                    // On an empty queue poll yields null, start then throws, and the exception is
                    // logged by the catch below, leaving currentStage null.
                    this.currentStage = (AncStage) this.stageQueue.poll();
                    this.currentStage.start();
                } else {
                    this.logger.d("LorvevelAncMgr", "mCurrentStage is " + this.currentStage.stageName);
                }
            }
            reentrantLock = this.pollLock;
        } catch (Exception e) {
            this.logger.e(e);
            reentrantLock = this.pollLock;
        } catch (Throwable th) {
            if (this.pollLock.isHeldByCurrentThread()) {
                this.pollLock.unlock();
            }
            throw th;
        }
        // The lock is released only when held, covering both the acquired and the timed-out paths;
        // the Throwable path releases it itself before rethrowing.
        if (reentrantLock.isHeldByCurrentThread()) {
            reentrantLock.unlock();
        }
    }

    /*
     * Handles status and environment detection notifications from the device and
     * forwards them to the listeners. Returns true if the packet was consumed.
     */
    public static boolean processNotification(AncManager ancManager, int commandId, byte[] packet) {
        int length = packet.length;
        ListenerMgr listenerMgr = ancManager.listenerRegistry;
        LorvevelLogger lorvevelLogger = ancManager.logger;
        // Environment data is parsed only for packets of at least 16 bytes with type 93 and
        // command 3605 or 3608; anything else drops to the status checks below.
        if (length < 16 || packet[1] != 93 || commandId != 3605 && commandId != 3608) {
            if (packet.length >= 11) {
                byte packetType = packet[1];
                // Status update form: type 92 or 93, command 2305, byte 6 equal to 21 and byte 8
                // equal to 0, needing at least 11 bytes for the reads up to index 10.
                if ((packetType == 92 || packetType == 93) && commandId == 2305 && packet[6] == 21 && packet[8] == 0) {
                    LogUtil.appendHexAndLog(packet, "",
                            LogUtil.logAndPrefix(lorvevelLogger, "LorvevelAncMgr", "Get notify for status update from device.", "notify packet = "),
                            lorvevelLogger, "LorvevelAncMgr");
                    // The module id combines byte 7 as the high part with byte 6, so byte 7 = 0
                    // gives 21 and byte 7 = 1 gives 256 + 21 = 277; byte 7 is sign-extended before
                    // the shift.
                    int moduleId = (packet[7] << 8) + packet[6];
                    LogUtil.logIntValue("notifyUpdateDeviceStatus: module id = ", moduleId, lorvevelLogger, "LorvevelAncMgr");
                    listenerMgr.notifyAncValue(moduleId, new byte[]{packet[9], packet[10]});
                    return true;
                }
            }
            // Command 3607 notifications are told apart by bytes 6-7: 0,3 is reported as event 302
            // and 0,0 as event 303; any other pair returns false.
            if (packet.length >= 9 && packet[1] == 93 && commandId == 3607 && packet[6] == 0 && packet[7] == 3) {
                LogUtil.appendHexAndLog(packet, "",
                        LogUtil.logAndPrefix(lorvevelLogger, "LorvevelAncMgr", "Get notify for status update from device.", "notify packet = "),
                        lorvevelLogger, "LorvevelAncMgr");
                byte status = packet[8];
                for (AncListener listener : (Collection<AncListener>) listenerMgr.listeners.values()) {
                    if (listener != null) {
                        listener.onEventStatus(302, status);
                    }
                }
            } else {
                if (packet.length < 9 || packet[1] != 93 || commandId != 3607 || packet[6] != 0 || packet[7] != 0) {
                    return false;
                }
                LogUtil.appendHexAndLog(packet, "",
                        LogUtil.logAndPrefix(lorvevelLogger, "LorvevelAncMgr", "Get notify for status update from device.", "notify packet = "),
                        lorvevelLogger, "LorvevelAncMgr");
                byte status = packet[8];
                for (AncListener listener : (Collection<AncListener>) listenerMgr.listeners.values()) {
                    if (listener != null) {
                        listener.onEventStatus(303, status);
                    }
                }
            }
            return true;
        }
        // Byte 6 selects the layout; the earlier length check guarantees that every index up to 15
        // read below exists.
        byte dataType = packet[6];
        if (dataType == 3) {
            // Bytes 7-8 and 9-10 are each read as a short, the higher-index byte passed to
            // ByteUtil.bytesToShort first, then divided by 100.0, so a raw 1234 becomes 12.34.
            double firstValue = ByteUtil.bytesToShort(packet[8], packet[7]) / 100.0;
            double secondValue = ByteUtil.bytesToShort(packet[10], packet[9]) / 100.0;
            byte flag = packet[11];
            short thirdValue = ByteUtil.bytesToShort(packet[13], packet[12]);
            short fourthValue = ByteUtil.bytesToShort(packet[15], packet[14]);
            EnvDetectionData data = new EnvDetectionData(flag, firstValue, secondValue, thirdValue, fourthValue);
            lorvevelLogger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 300");
            listenerMgr.notifyAncValue(300, data);
            return true;
        }
        if (dataType == 2) {
            lorvevelLogger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 301");
            // Data type 2 forwards only bytes 7, 8 and 11 under module 301; any other data type
            // returns false.
            listenerMgr.notifyAncValue(301, new byte[]{packet[7], packet[8], packet[11]});
            return true;
        }
        return false;
    }

    /* Looks up the partner entry (first byte 5) in a target module response. */
    public static void updatePartner(AncManager ancManager, int commandRcv, byte[] reportBytes, int packetType) {
        // Only packet type 91 or 93 with command 3328 is examined; any other packet leaves partner
        // unchanged.
        if ((packetType == 91 || packetType == 93) && commandRcv == 3328) {

            byte[] packet = reportBytes;
            ArrayList arrayList = new ArrayList();
            // The payload from index 6 is read as byte pairs, and the bound i < length - 1 keeps i
            // + 1 in range, so a trailing odd byte is ignored; an 11-byte packet yields pairs at 6
            // and 8 and skips byte 10.
            for (int i = 6; i < packet.length - 1; i += 2) {
                Header header = new Header();
                header.firstByte = packet[i];
                header.secondByte = packet[i + 1];
                arrayList.add(header);
            }

            Iterator it = arrayList.iterator();
            Header partner;
            while (true) {
                if (!it.hasNext()) {
                    partner = null;
                    break;
                }
                Header element = (Header) it.next();
                if (element.firstByte == 5) {
                    partner = element;
                    break;
                }
            }
            LorvevelLogger lorvevelLogger = ancManager.logger;
            if (partner == null) {
                lorvevelLogger.d("LorvevelAncMgr", "partner not existing");
            } else {
                lorvevelLogger.d("LorvevelAncMgr", "partner found");
            }
            // The first entry with first byte 5 is stored; if none matches, partner is overwritten
            // with null, not kept from before.
            ancManager.partner = partner;
        }
    }

    public final void stopResponseTimer() {
        ReentrantLock reentrantLock = this.stopLock;
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncMgr", "stopRspTimer()");
        try {
            // The lock is tried immediately and then for up to 3 s; if it is still not acquired
            // the timer is left running.
            if (reentrantLock.tryLock() || reentrantLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                Timer timer = this.responseTimer;
                if (timer != null) {
                    // Both the Timer and the task are cancelled and then nulled, so a repeated
                    // call finds nothing to cancel.
                    timer.cancel();
                    this.responseTimer = null;
                }
                TimerTask task = this.timeoutTask;
                if (task != null) {
                    task.cancel();
                    this.timeoutTask = null;
                }
            }
        } catch (Exception e) {
            lorvevelLogger.e(e);
        } finally {
            if (reentrantLock.isHeldByCurrentThread()) {
                reentrantLock.unlock();
            }
        }
    }
}

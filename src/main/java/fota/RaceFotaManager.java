/*
 * Drives a firmware-update session by filling stageQueue with stage objects and running them one
 * at a time through currentStage. Entry points such as start2, queryAfterConnected2, getFwVersion,
 * startDualFota, startCommit and queueCancelStage each rebuild the queue and start its head.
 * Responses move the work on through sendNextCommand, which sends the next command or arms the
 * response timer; retryAction resends a stage or ends the session, and handleDeviceCancel ends it
 * when the device aborts. Stages share the manager's public fields, and errors, progress and
 * reboot events go out through callback and fotaControl. A ping timer holding a wake lock, a
 * one-shot response timer and a long-packet thread run alongside, each stopped under its own lock
 * before it is replaced.
 */
package fota;

import lorvevel.device.control.FotaAgentWrapper;
import lorvevel.device.control.AB155xFotaControl;
import connection.ConnectionFactory;
import role.FotaRole;
import host.Transport;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;
import model.DualAction;
import constant.FotaError;
import constant.FotaStage;
import model.SingleAction;
import params.FotaParams;
import priority.TxPriority;
import packet.CommandPacket;
import racestep.ComparePartitionStep;
import racestep.ErasePartitionStep;
import racestep.ResumeStep;
import racestep.WriteFlashStep;
import stage.BaseStage;
import stage.RaceStage;
import stage.SkipType;
import step.CancelStep;
import step.ChannelQueryStep;
import step.CommandStep;
import step.FinishStep;
import step.OpenFlashStep;
import step.PingCounterStep;
import task.MusicPlayerTask;
import text.ErrorLogger;
import twsstep.EraseStatusStep;
import twsstep.PartitionStatusStep;
import twsstep.TwsErasePartitionStep;
import twsstep.TwsWriteFlashStep;
import app.player.ProgressRange;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most session state sits in public fields so that the stage objects, each built with this
 * manager, can read and change it directly; only the timers and listener registration are guarded
 * by locks.
 */
public final class RaceFotaManager {

    public String agentFwTag;
    public String partnerFwTag;

    /**
     * Used as both the first delay and the repeat interval in startPingTimerTask, so pings go out
     * every 9000 ms starting 9000 ms after the timer is armed.
     */
    private static final int PING_PERIOD = 9000;

    public Context context;

    public Handler handler;
    public LorvevelLogger logger;
    public RaceStage currentStage;
    /**
     * Pending stages in run order. runNextStage polls its head into currentStage, resetQueue
     * clears and replaces it, and the cancel paths clear it so that no further stage starts.
     */
    public ConcurrentLinkedQueue stageQueue;
    public boolean fwFlag;
    /**
     * Chooses the two-device path in queryAfterConnected2, startCommit and sendCancelStatus;
     * start2 sets it from its argument and startDualFota forces it to true.
     */
    public boolean dualFota;
    public boolean flashAllowed;
    /**
     * Starts as AGENT and is set back to AGENT at the end of startCommit.
     */
    public FotaRole currentRole = FotaRole.AGENT;
    /**
     * Set by start2, startCommit and startDualFota; start2 also copies the same value into
     * fotaParams and progressRange.first.
     */
    public int batteryThreshold;
    public int retryCount;
    /**
     * start2 sets this to 3 whether or not batch mode is chosen.
     */
    public int retryLimit;
    /**
     * When true, sendNextCommand ignores the response type and sends the next command only once
     * the stage's waitingCount is zero.
     */
    public boolean batchMode;
    public String agentPath;
    public String partnerPath;
    /**
     * Opened by startDualFota together with partnerStream only when a partner file is given; with
     * no partner file only singleStream is opened.
     */
    public FileInputStream agentStream;
    public FileInputStream partnerStream;

    public String fotaPath;

    public DualAction actingDualAction;
    public SingleAction actingSingleAction;
    /**
     * Acquired in startPingTimerTask with a 600000 ms limit and released in stopPingTimerTask.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Receives every error report made in this class through notifyError2, and its monitor guards
     * listener registration in putListener.
     */
    public ListenerMgr callback;
    /**
     * Receives progress and reboot events; its listenerMap values are walked as agent wrappers in
     * onRhoResponse and startCommit.
     */
    public ListenerManager fotaControl;
    public HostEventDispatcher progressListener;
    public volatile int fwState;
    public volatile int fwStep;
    public volatile int fwCount;
    /**
     * Handed to startRspTimer when the current stage has no command left to send.
     */
    public int rspTimeout; //ms

    /**
     * Interrupted and cleared by stopLongPacketTimer2 while it is alive; that stop runs before
     * each batch-mode send and in cancel.
     */
    public LongPacketTimer longPacketThread;

    /**
     * Held only inside stopLongPacketTimer2 while the long-packet thread is checked and
     * interrupted.
     */
    public ReentrantLock longPacketLock;

    public int lastError;

    // guards the response timer (and the start of the ping timer)
    public ReentrantLock timerLock;

    // guards the ping timer
    public ReentrantLock queueLock;
    /**
     * Recreated on every startPingTimerTask and cancelled in stopPingTimerTask together with
     * pingTask.
     */
    public Timer pingTimer;
    public FotaTimerTask pingTask;

    // response timeout timer
    public Timer rspTimer;

    /**
     * One-shot FotaTimerTask built with kind 1 by startRspTimer and cancelled along with rspTimer.
     */
    public FotaTimerTask rspTask;

    public int retryTick;

    /**
     * Set by cancel only when commitArmed is true; start2 resets it.
     */
    public boolean cancelPending; // false: not set, true: pending

    public byte lastCommand;

    /**
     * Set when a stage run or the ping timer starts; cleared when a cancel stage or exhausted
     * retries end the session, or when the commit's reboot is reported.
     */
    public volatile boolean running;

    public ProgressRange progressRange;
    public FotaParams fotaParams;

    // set while a commit is in progress; cancel is ignored then
    public boolean doingCommit;

    /**
     * Reset by start2; when true, a cancel records the request in cancelPending before stopping
     * the timers and stages.
     */
    public boolean commitArmed;
    public int sizeCount;

    /**
     * Replaced by start2 only when it opens a new SPP or GATT_LE connection; every command packet
     * built in this class is sent through it.
     */
    public Transport transport;
    public ConnectionFactory engine;

    public InputStream singleStream;
    public boolean skipTwsBattery; // skip tws battery level query
    /**
     * Cleared by getFwVersion, queryAfterConnected2, startCommit, startDualFota and
     * queueCancelStage; nothing in this class sets it.
     */
    public boolean skipQuery;
    public boolean pendingFlag;

    public int sizeErased;

    // answers a cancel request sent by the device and reports its reason
    public static boolean handleDeviceCancel(RaceFotaManager manager, int raceId, byte[] response, int raceType) {
        // Only a message of type 90 with id 7171 is handled; for any other pair the method returns
        // false and changes nothing.
        if (raceType == 90 && raceId == 7171) {
            LorvevelLogger logger = manager.logger;
            logger.d("LorvevelRaceFotaMgr", "is Device Cancel Request");
            // Bytes 6 to 8 are read directly, so the response must hold at least 9 bytes or an
            // ArrayIndexOutOfBoundsException is thrown; bytes 6 and 7 are echoed back unchanged
            // and byte 8 selects the error.
            byte byte6 = response[6];
            byte byte7 = response[7];
            byte reason = response[8];
            logger.d("LorvevelRaceFotaMgr", String.format("isDeviceCancelRequest: %02X, %02X, %02X", byte6, byte7, reason));

            // A one-byte zero acknowledgement of type 91 with the same id goes out first, before
            // the running stage is stopped.
            CommandPacket ack = new CommandPacket(new byte[]{0}, (byte) 91, 7171);
            manager.transport.send(ack.toBytes());
            RaceStage stage = manager.currentStage;
            if (stage != null) {
                ((BaseStage) stage).stop();
            }
            // The queue is cleared after the stage stops, so no later stage starts once the device
            // has cancelled.
            manager.stageQueue.clear();
            // A second packet, of type 93, returns the three received bytes to the device before
            // the error is reported.
            CommandPacket reply = new CommandPacket(new byte[]{byte6, byte7, reason}, (byte) 93, 7171);
            manager.transport.send(reply.toBytes());

            ListenerMgr callback = manager.callback;

            // reason is a signed byte, so the negative cases match raw bytes 0xF0 to 0xF4 (0xF0
            // reads as -16); any value not listed maps to the unknown-reason error, and every
            // branch reports FotaStage.None.
            switch (reason) {
                case 0:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED);
                    break;
                case 1:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_FAIL);
                    break;
                case 2:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_TIMEOUT);
                    break;
                case 3:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_PARTNER_LOSS);
                    break;
                case 4:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_NOT_ALLOWED);
                    break;
                case -16:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_SP_LOST);
                    break;
                case -15:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_AGENT_LOST);
                    break;
                case -14:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_BT_OFF);
                    break;
                case -13:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING);
                    break;
                case -12:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE);
                    break;
                default:
                    callback.notifyError2(FotaStage.None, FotaError.DEVICE_CANCELLED_FOTA_UNKNOWN_REASON);
                    break;
            }
            return true;
        }
        return false;
    }

    // sends the next command of the current stage, or waits for the response when none is left
    public static void sendNextCommand(RaceFotaManager manager, int raceType) {
        // currentStage is cast without a null or type check, so it must be a non-null BaseStage
        // whenever a response arrives.
        boolean empty = ((BaseStage) manager.currentStage).cmdQueue.isEmpty();
        LorvevelLogger logger = manager.logger;
        // With no command left nothing is sent; only the response timer is armed with rspTimeout
        // so that a missing reply is still noticed.
        if (empty) {
            logger.d("LorvevelRaceFotaMgr", "mCurrentStage.isCmdQueueEmpty()");
            manager.startRspTimer(manager.rspTimeout);
            return;
        }
        // In batch mode the incoming raceType plays no part: the next command goes out only once
        // waitingCount is zero, and the long-packet thread is stopped first. A stage with 3
        // replies still outstanding sends nothing here.
        if (manager.batchMode) {
            if (((BaseStage) manager.currentStage).waitingCount == 0) {
                manager.stopLongPacketTimer2();
                logger.d("LorvevelRaceFotaMgr", manager.currentStage.getClass().getSimpleName().concat(": send next cmd"));
                ((BaseStage) manager.currentStage).sendNextCmd();
            }
        } else {
            RaceStage stage = manager.currentStage;
            // Outside batch mode a response advances the stage only when its type equals the
            // stage's respType; any other response is dropped without sending.
            if (raceType == ((BaseStage) stage).respType) {
                logger.d("LorvevelRaceFotaMgr", stage.getClass().getSimpleName().concat(": send next cmd"));
                ((BaseStage) manager.currentStage).sendNextCmd();
            }
        }
    }

    /**
     * Runs when a stage needs another attempt: on a live connection it ends the session for a
     * cancel stage or exhausted retries, and otherwise resends the current stage.
     */
    public static void retryAction(RaceFotaManager manager) {
        manager.logger.d("LorvevelRaceFotaMgr", "retryAction()");
        // A lost connection returns without notifying anyone or clearing running.
        if (!manager.transport.isConnected()) {
            manager.logger.d("LorvevelRaceFotaMgr", "disconnected");
            return;
        }
        RaceStage stage = manager.currentStage;
        if (stage == null) {
            manager.logger.d("LorvevelRaceFotaMgr", "mCurrentStage is null");
            return;
        }
        try {
            // A cancel stage is never resent here; it is reported as USER_CANCELLED and the
            // session stops.
            if (stage instanceof CancelStep) {
                manager.callback.notifyError2(FotaStage.None, FotaError.USER_CANCELLED);
                manager.transport.unlockScheduler("LorvevelFOTA");
                manager.running = false;
                return;
            }
            // On exhausted retries the stage's own stageEnum and errorCode are reported, then a
            // cancel status with reason 2 is sent before the scheduler is released and running is
            // cleared.
            if (((BaseStage) stage).isRetryExhausted()) {
                RaceStage current = manager.currentStage;
                manager.callback.notifyError2(((BaseStage) current).stageEnum, ((BaseStage) current).errorCode);
                manager.sendCancelStatus((byte) 2);
                manager.transport.unlockScheduler("LorvevelFOTA");
                manager.running = false;
                return;
            }
            // The transport queue for "LorvevelFOTA" is emptied before the stage resends.
            manager.transport.unlockScheduler("LorvevelFOTA");
            ((BaseStage) manager.currentStage).retry();
        } catch (Exception e) {
            manager.logger.e(e);
        }
    }

    /**
     * Holding callback's monitor keeps the contains check and the put together, so two threads
     * adding the same name cannot both pass the check.
     */
    public final void putListener(String listenerName, ListenerEntry raceListener) {
        {
            synchronized (callback) {
                if (!callback.listeners.contains(listenerName))
                    callback.listeners.put(listenerName, raceListener);
            }
        }

    }


    ///////////////////////////////
    public final void cancel() {
        this.logger.d("LorvevelFotaMgrEx", "Cancel()");
        this.logger.d("LorvevelRaceFotaMgr", "Cancel()");

        {
            // dualFota is captured before the stops and written back after them, so the posted
            // task runs with the mode that was active when cancel began.
            boolean temDual = dualFota;

            // During a commit the request is dropped completely: no timer is stopped and no stage
            // or queue is touched.
            if (doingCommit) {
                this.logger.d("LorvevelRaceFotaMgr", "cancelFota: mIsDoingCommit = " + doingCommit);
                return;
            }

            if (commitArmed) cancelPending = true;

            // The timers are stopped before the stage so none of them fires and restarts work
            // while the queue is cleared; stopPingTimerTask also stops currentStage, so the stage
            // may receive stop twice.
            this.stopPingTimerTask();
            stopLongPacketTimer2();
            stopRspRelatedTimer();

            if (currentStage != null) {
                this.logger.d("LorvevelRaceFotaMgr", "stopping: " + currentStage.getClass().getSimpleName());
                ((BaseStage) currentStage).stop();
            }

            if (stageQueue != null) {
                this.stageQueue.clear();
            }

            dualFota = temDual;

            this.logger.d("LorvevelRaceFotaMgr", "SendCancelCmd");

            // The cancel command itself goes out from the posted FotaStartTask, built with
            // argument 1.
            handler.post(new FotaStartTask(this, 1));
            return;

        }

    }


    public final void onRhoResponse(
            final int raceType,
            final int raceId,
            byte[] response) {
        // Only type 0x5d with id 3287 is handled; the raw bytes are logged and every non-null
        // agent wrapper's control logs a notification entry.
        if (raceType == 0x005d && raceId == 3287) {
            String tag = "";
            logger.d("LorvevelFotaMgrEx", ErrorLogger.appendBytes(response, tag, new StringBuilder("RHO resp: ")));

            int status = response[6] & 255;

            // The unchecked cast means any listenerMap value that is not a FotaAgentWrapper fails
            // with ClassCastException inside the loop.
            for (FotaAgentWrapper l : (Collection<FotaAgentWrapper>) fotaControl.listenerMap.values()) {
                if (l != null) {
                    AB155xFotaControl delegate = l.control;
                    delegate.logger.d("AB155xFotaControl", "function = onRhoNotification");
                    delegate.listener.getClass();
                }
            }
        }
    }

    public final void getFwVersion() {
        {
            this.logger.d("LorvevelRaceFotaMgr", "getFwVersion");
            this.skipQuery = false;

            // resetQueue drops stages left from an earlier run, so only the two channel queries,
            // agent first, remain.
            resetQueue();
            // CommandPacket.fotaActive is static, so clearing it affects every packet built
            // afterwards, not only this manager's.
            CommandPacket.fotaActive = false;

            stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 0));
            stageQueue.offer(new ChannelQueryStep(this, FotaRole.PARTNER.getId(), 0));

            runNextStage();
        }

    }

    // maps the progress of an erase or write stage onto the over-all progress
    public final void reportProgress(FotaRole fotaRole, RaceStage stage, int total, int sent) {
        // all is the percentage given to erasing: the erase share of erase plus write chunks. It
        // stays 0 when eraseTotal is 0 or 1, so writing then spans 0 to 99. Example: eraseTotal 50
        // and writeTotal 150 give all = 25.
        int all = 0;
        if (BaseStage.eraseTotal > 1) {
            float p1 = (float) BaseStage.eraseTotal;
            all = (int) (p1 / (p1 + (float) BaseStage.writeTotal) * 100.0f);
        }

        ProgressRange range;
        // Each range is a start and a width: erase covers 0 to all, write covers all to 99, and
        // FinishStep takes the last 1 percent. Any other stage, and an erase stage with eraseTotal
        // of 1 or less, gets start -1 and reports nothing.
        if (stage instanceof TwsErasePartitionStep && BaseStage.eraseTotal > 1) {
            range = new ProgressRange(0, all);
        } else if (stage instanceof TwsWriteFlashStep) {
            range = new ProgressRange(all, 99 - all);
        } else if (stage instanceof FinishStep) {
            range = new ProgressRange(99, 1);
        } else if (stage instanceof ErasePartitionStep && BaseStage.eraseTotal > 1) {
            range = new ProgressRange(0, all);
        } else if (stage instanceof WriteFlashStep) {
            range = new ProgressRange(all, 99 - all);
        } else {
            range = new ProgressRange(-1, 0);
        }

        if (range.first >= 0) {
            float progress = range.first;
            float span = range.second;

            float normalized;
            if (stage instanceof TwsErasePartitionStep) {
                // The fraction adds the chunks already removed from the stage's count (eraseTotal
                // minus total) to sent, over eraseTotal. Example: eraseTotal 50, total 20 and sent
                // 5 give 35 / 50 = 0.7.
                float erasedChunks = (BaseStage.eraseTotal - total) + sent;
                float total2 = BaseStage.eraseTotal;
                normalized = erasedChunks / total2;
            } else if (stage instanceof TwsWriteFlashStep) {
                float writtenChunks = (BaseStage.writeTotal - total) + sent;
                float total3 = BaseStage.writeTotal;
                normalized = writtenChunks / total3;
            } else if (stage instanceof ErasePartitionStep) {
                float erasedChunks = (BaseStage.eraseTotal - total) + sent;
                float total4 = BaseStage.eraseTotal;
                normalized = erasedChunks / total4;
            } else if (stage instanceof WriteFlashStep) {
                float writtenChunks = (BaseStage.writeTotal - total) + sent;
                float total5 = BaseStage.writeTotal;
                normalized = writtenChunks / total5;
            } else {
                // This is float division, so it never throws: total 0 yields NaN or infinity, and
                // the int cast below turns NaN into 0.
                normalized = (float) sent / total;
            }

            // Example: with all = 25 the write range starts at 25 with width 74, so a fraction of
            // 0.5 gives (int) (25 + 37) = 62.
            int progressRange = (int) (progress + (span * normalized));

            logger.d("LorvevelFotaMgrEx", ErrorLogger.concatInt(progressRange, "over-all progress: ", ", ").append(stage.getClass().getSimpleName()).toString());

            // Progress reaches fotaControl only during a dual StartFota or TwsCommit action or a
            // single StartFota; otherwise it is only logged.
            if (this.actingDualAction == DualAction.StartFota ||
                    this.actingDualAction == DualAction.TwsCommit ||
                    this.actingSingleAction == SingleAction.StartFota) {
                fotaControl.notifyProgressChanged(progressRange, fotaRole);
            }
        }


    }

    public final void notifyDualAction(DualAction actionEnum) {
        {
            this.logger.d("LorvevelFotaMgrEx", "notifyDualAction");
            this.logger.d("LorvevelFotaMgrEx", "actionEnum= " + actionEnum);
            this.logger.d("LorvevelFotaMgrEx", "mActingDualAction= " + this.actingDualAction);
            this.logger.d("LorvevelFotaMgrEx", "mIsDoingCommit= " + this.doingCommit);

            // A StartFota that arrives while StartFota is already the acting action is ignored.
            if (DualAction.StartFota != this.actingDualAction ||
                    DualAction.StartFota != actionEnum) {
                // StartFota arriving while a commit is in progress ends the session instead of
                // starting again: flags and both file paths are cleared and fotaControl is told
                // the device rebooted.
                if (this.doingCommit && DualAction.StartFota == actionEnum) {
                    this.running = false;
                    this.doingCommit = false;
                    this.agentPath = null;
                    this.partnerPath = null;
                    this.actingDualAction = DualAction.UNKNOWN;
                    fotaControl.notifyDeviceRebooted();
                    this.logger.d("LorvevelFotaMgrEx", "mActingDualAction= " + this.actingDualAction);
                } else {
                    // Any other action becomes the acting action; when flashAllowed is true a
                    // follow-up task carrying this action is posted to run one second later.
                    this.actingDualAction = actionEnum;
                    this.logger.d("LorvevelFotaMgrEx", "mIsFlashOperationAllowed= " + this.flashAllowed);

                    if (this.flashAllowed) {
                        Handler h = this.handler;
                        MusicPlayerTask fgt = new MusicPlayerTask(this, actionEnum, 5, false);
                        h.postDelayed(fgt, 1000L);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the queue with the stages that read device state once a link is up, choosing the
     * dual or single path by dualFota, and starts the first stage.
     */
    public final void queryAfterConnected2() {
        this.logger.d("LorvevelFotaMgrEx", "queryAfterConnected()");
        this.skipQuery = false;
        if (this.dualFota) {
            this.logger.d("LorvevelRaceFotaMgr", "queryDualFotaInfo");

            // stopPingTimerTask also stops the current stage, so nothing from an earlier run keeps
            // sending while the queue is replaced.
            stopPingTimerTask();
            resetQueue();
            CommandPacket.fotaActive = false;
            this.stageQueue.offer(new ResumeStep(this, 0));

            // ResumeStep objects are configured field by field after construction; each is filled
            // in before it is queued because the queue starts it later as it stands.
            ResumeStep resumeStepCheckAgentChannel = new ResumeStep(this, 4, false);
            String tag = "20_CheckAgentChannel";

            resumeStepCheckAgentChannel.tag = tag;
            resumeStepCheckAgentChannel.raceId = 3284;
            resumeStepCheckAgentChannel.stageEnum = FotaStage.CheckAgentChannel;

            this.stageQueue.offer(resumeStepCheckAgentChannel);


            ResumeStep resumeStepTwsQueryPartition = new ResumeStep(this, 5, false);
            String gh = "20_TwsQueryPartition";

            resumeStepTwsQueryPartition.tag = gh;
            resumeStepTwsQueryPartition.raceId = 7188;
            resumeStepTwsQueryPartition.respType = 93;
            resumeStepTwsQueryPartition.stageEnum = FotaStage.TwsQueryPartition;

            this.stageQueue.offer(resumeStepTwsQueryPartition);
            this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 0));
            this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.PARTNER.getId(), 0));

            {
                // Battery queries (argument 1) for agent and partner are added only when
                // skipTwsBattery is false; the rest of the order is the same either way.
                if (!this.skipTwsBattery) {

                    this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 1));
                    this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.PARTNER.getId(), 1));
                } else {
                    this.logger.d("LorvevelRaceFotaMgr", "skip TwsGetBatery!");
                }

                // The dual path always ends with a CommandStep and ResumeStep 6; the single path
                // below ends with a CommandStep and ResumeStep 1.
                this.stageQueue.offer(new CommandStep(this));
                this.stageQueue.offer(new ResumeStep(this, 6));

                this.runNextStage();
            }

        } else {
            this.logger.d("LorvevelRaceFotaMgr", "querySingleFotaInfo");
            this.stopPingTimerTask();
            this.resetQueue();
            CommandPacket.fotaActive = false;

            // The single path queries only the agent: InquiryFota first, then argument 1 before
            // argument 0, the reverse of the dual path's order.
            ResumeStep resumeStep = new ResumeStep(this, 0, false);
            String tag = "10_InquiryFota";
            resumeStep.tag = tag;
            resumeStep.raceId = 7168;
            resumeStep.respType = 91;
            resumeStep.stageEnum = FotaStage.InquiryFota;

            this.stageQueue.offer(resumeStep);
            this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 1));
            this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 0));
            this.stageQueue.offer(new CommandStep(this));
            this.stageQueue.offer(new ResumeStep(this, 1));

            this.runNextStage();
        }
    }

    // drains the stage queue, dropping the stages the current stage skips for the given group
    public final ConcurrentLinkedQueue filterQueue(SkipType group) {
        ConcurrentLinkedQueue filtered = new ConcurrentLinkedQueue();
        // skipQueues must hold a list for group: a missing entry gives null, and the first
        // contains call throws NullPointerException after one stage has already been polled out of
        // stageQueue.
        LinkedList ingoreList = (LinkedList) ((BaseStage) currentStage).skipQueues.get(group);

        // stageQueue is left empty; the kept stages come back in their original order in a new
        // queue that the caller receives.
        while (stageQueue.size() > 0) {
            RaceStage rs = (RaceStage) stageQueue.poll();
            // contains compares with equals, which for stages without their own equals is
            // identity, so only the exact objects given to addSkipStage are dropped.
            if (ingoreList.contains(rs)) continue;
            filtered.add(rs);
        }
        return filtered;
    }

    public final void resetQueue() {
        // The old queue is cleared before being replaced, so any holder of the old reference also
        // sees it empty.
        if (stageQueue != null)
            stageQueue.clear();
        stageQueue = new ConcurrentLinkedQueue();
    }

    public final void sendCancelStatus(byte reason_code) {
        // The payload is {0x07, mode, reason}, with mode 0x03 in dual mode and 0x01 otherwise;
        // 0x5A is type 90 and 0x1C03 is 7171, the same pair handleDeviceCancel matches.
        int non_cancellable = (dualFota) ? 0x03 : 0x01;
        byte _non_cancellable = (byte) non_cancellable;
        byte[] payload = {0x07, _non_cancellable, reason_code};
        CommandPacket cancelPacket = new CommandPacket(payload, (byte) 0x5A, (int) 0x1C03);
        transport.send(cancelPacket.toBytes());
    }

    public final void start2(ConnectParams connectParams, int nQoSBatteryPercent, boolean bUseBatch, boolean bDualFota) {
        this.logger.d("LorvevelFotaMgrEx", "start()");
        this.fotaPath = connectParams.address;
        {
            this.dualFota = bDualFota;
            // progressRange carries the battery threshold in first and the batch size in second,
            // the same layout startDualFota reads from its argument.
            this.progressRange.first = nQoSBatteryPercent;
            fotaParams.batteryThreshold = nQoSBatteryPercent;
            batteryThreshold = nQoSBatteryPercent;
            this.actingDualAction = DualAction.UNKNOWN;
            this.actingSingleAction = SingleAction.UNKNOWN;
            this.retryCount = 0;
            commitArmed = false;
            this.skipTwsBattery = false;
            doingCommit = false;
            cancelPending = false;

            // Batch mode stores a batch size of 200 in BaseStage, fotaParams and progressRange;
            // the other mode stores 0 in the same three places.
            if (bUseBatch) {
                this.batchMode = true;
                this.retryLimit = 3;
                // BaseStage.batchSize is static, so the new value applies to every stage,
                // including any already built.
                BaseStage.batchSize = 200;
                this.fotaParams.batchSize = 200;
                this.progressRange.second = 200;
            } else {
                this.batchMode = false;
                this.retryLimit = 3;
                BaseStage.batchSize = 0;
                this.fotaParams.batchSize = 0;
                this.progressRange.second = 0;
            }

            //initialize queue
            resetQueue();

            this.running = true;
            // Queries run at once only on an existing connection. Otherwise a new connection is
            // opened with progressListener registered under "LorvevelFotaMgrEx". Link types other
            // than SPP and GATT_LE leave transport unchanged.
            if (!this.engine.isConnected(this.fotaPath)) {
                HashMap signalMap = new HashMap();
                signalMap.put("LorvevelFotaMgrEx", this.progressListener);

                // connectParams is cast by its link type, so it must be the matching ClassicLink
                // or BleLink subclass or the cast throws.
                switch (connectParams.linkType) {
                    case SPP:
                        this.transport = this.engine.connect((ClassicLink) connectParams, signalMap);
                        break;
                    case GATT_LE:
                        this.transport = this.engine.connect((BleLink) connectParams, signalMap);
                        break;
                }
            } else {
                queryAfterConnected2();
            }

        }

    }

    /**
     * Queues battery queries and a commit ResumeStep, then starts the first stage directly rather
     * than through runNextStage, so running is not changed here.
     */
    public final void startCommit(int batteryLevel) {
        this.logger.d("LorvevelFotaMgrEx", "startCommitProcess: batteryThrd= " + batteryLevel);
        if (this.dualFota) {
            {
                this.batteryThreshold = batteryLevel;
                this.skipQuery = false;
                this.logger.d("LorvevelRaceFotaMgr", "startTwsCommit");

                this.stopPingTimerTask();
                // doingCommit is set before any stage starts, so a cancel arriving during the
                // commit returns early.
                doingCommit = true;

                this.resetQueue();
                this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 1));
                this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.PARTNER.getId(), 1));

                ResumeStep resumeStep = new ResumeStep(this, 9, false);
                String tag = "29_TwsCommit";
                resumeStep.tag = tag;
                resumeStep.raceId = 7185;
                resumeStep.respType = 91;
                resumeStep.stageEnum = FotaStage.TwsCommit;
                // The TwsCommit stage gets a timeout of 15000, five times the 3000 given to the
                // cancel stage.
                resumeStep.timeout = 15000;

                this.stageQueue.offer(resumeStep);
                int size = this.stageQueue.size();
                this.currentStage = (RaceStage) this.stageQueue.poll();
                ((BaseStage) this.currentStage).start();
            }

        } else {

            // Only the single path records its acting action here; the dual path leaves
            // actingDualAction as it was.
            this.actingSingleAction = SingleAction.Commit;
            {

                this.batteryThreshold = batteryLevel;
                this.skipQuery = false;
                this.logger.d("LorvevelRaceFotaMgr", "startSingleCommit");
                this.stopPingTimerTask();
                doingCommit = true;

                resetQueue();

                this.stageQueue.offer(new ChannelQueryStep(this, FotaRole.AGENT.getId(), 1));
                ResumeStep resumeStep = new ResumeStep(this, 3, false);
                String tag = "19_Commit";
                resumeStep.tag = tag;
                resumeStep.raceId = 7170;
                resumeStep.respType = 91;

                this.stageQueue.offer(resumeStep);
                FotaStage stage = FotaStage.Commit;
                // stageEnum is set after the step is queued; this still takes effect because the
                // queue holds the same object and it has not started yet.
                resumeStep.stageEnum = stage;

                int size = this.stageQueue.size();
                this.currentStage = (RaceStage) this.stageQueue.poll();
                ((BaseStage) this.currentStage).start();
            }
        }

        // After the first stage starts, each non-null agent wrapper's control logs a completion
        // entry; nothing else is notified.
        for (FotaAgentWrapper l : (Collection<FotaAgentWrapper>) fotaControl.listenerMap.values()) {
            if (l != null) {
                AB155xFotaControl d = l.control;
                d.logger.d("AB155xFotaControl", "function = onCompleted");
            }
        }

        this.currentRole = FotaRole.AGENT;


    }

    /**
     * Opens the firmware files and queues the dual sequence of open flash, state query, erase
     * status, compare, transaction start, erase, write, finish and a final state query, with skip
     * lists that let earlier stages drop later ones.
     */
    public final void startDualFota(String agentFilePath, String partnerFilePath, ProgressRange progressRange) {
        this.skipQuery = false;
        this.logger.d("LorvevelRaceFotaMgr", "startDualFota " + "Ver:5.8.0.0");
        this.logger.d("LorvevelRaceFotaMgr", "agentFilePath:" + agentFilePath);

        this.stopPingTimerTask();

        this.dualFota = true;

        this.progressRange = progressRange;

        // batteryThreshold and BaseStage.batchSize come from the argument's first and second
        // fields; BaseStage.fotaMode, batchSize and eraseTotal are static and so shared by all
        // stages.
        this.batteryThreshold = progressRange.first;
        BaseStage.batchSize = progressRange.second;
        BaseStage.fotaMode = 4;

        {
            // A null agent path throws before any stream is opened; a null partner path selects
            // single-file mode, where only singleStream is set.
            if (agentFilePath == null)
                throw new IllegalArgumentException("file path null");

            this.logger.d("LorvevelRaceFotaMgr", "fota bin: " + agentFilePath);
            try {
                this.singleStream = null;
                this.agentStream = null;
                this.partnerStream = null;

                if (partnerFilePath == null) {
                    this.singleStream = new FileInputStream(new File(agentFilePath));
                } else {
                    this.logger.d("LorvevelRaceFotaMgr", "partnerFilePath:" + partnerFilePath);
                    this.agentStream = new FileInputStream(new File(agentFilePath));
                    this.partnerStream = new FileInputStream(new File(partnerFilePath));
                }
            } catch (FileNotFoundException s) {
                s.printStackTrace();
                if (this.agentStream != null) {
                    try {
                        this.agentStream.close();
                    } catch (IOException e) {
                        this.logger.e(e);
                    }
                    this.agentStream = null;
                }
                callback.notifyError2(FotaStage.None, FotaError.FOTA_BIN_FILE_NOT_FOUND);
                return;
            }
        }
        this.skipQuery = false;
        this.logger.d("LorvevelRaceFotaMgr", "startTwsResumableEraseFotaV2Storage " + "Ver:5.8.0.0");

        resetQueue();

        this.stageQueue.offer(new OpenFlashStep(this, true));
        // As the single start's query: it is offered again as the last stage, so the state is
        // queried right after open-flash and again after commandStep4.
        ResumeStep resumeStep = new ResumeStep(this, 6);
        this.stageQueue.offer(resumeStep);

        // Each indexed stage starts with index and completedCount at 0 and receives its tag,
        // raceId, respType and stageEnum before it is queued.
        EraseStatusStep eraseStatusStep = new EraseStatusStep(this);
        eraseStatusStep.index = 0;
        eraseStatusStep.completedCount = 0;
        eraseStatusStep.tag = "22_TwsGetEraseStatus";
        eraseStatusStep.raceId = 1075;
        eraseStatusStep.respType = 93;
        FotaStage stage = FotaStage.TwsGetEraseStatus;
        eraseStatusStep.stageEnum = stage;

        ComparePartitionStep comparePartitionStep = new ComparePartitionStep(this, 1);
        comparePartitionStep.index = 0;
        comparePartitionStep.completedCount = 0;
        comparePartitionStep.tag = "23_TwsComparePartition";
        comparePartitionStep.raceId = 1073;
        comparePartitionStep.respType = 93;
        FotaStage stage2 = FotaStage.TwsComparePartition;
        comparePartitionStep.stageEnum = stage2;

        ResumeStep resumeStep2 = new ResumeStep(this, 2);

        ResumeStep resumeStep3 = new ResumeStep(this, 7, false);
        String b = "20_TwsStartTranscation";
        resumeStep3.tag = b;
        resumeStep3.raceId = 7184;
        resumeStep3.respType = 93;
        FotaStage stage3 = FotaStage.TwsStartTranscation;
        resumeStep3.stageEnum = stage3;

        // The CommandStep and PartitionStatusStep pairs share an argument (768, then 769); each
        // object is queued once and also named in skip lists, so skipping removes that exact
        // instance.
        CommandStep commandStep = new CommandStep(this, 768);

        PartitionStatusStep partitionStatusStep = new PartitionStatusStep(this, 768);

        TwsErasePartitionStep twsErasePartitionStep = new TwsErasePartitionStep(this);
        twsErasePartitionStep.index = 0;
        twsErasePartitionStep.completedCount = 0;
        String c = "24_TwsErasePartition";
        twsErasePartitionStep.tag = c;
        twsErasePartitionStep.raceId = 1074;
        twsErasePartitionStep.respType = 93;
        FotaStage stage4 = FotaStage.TwsErasePartition;
        twsErasePartitionStep.stageEnum = stage4;
        // The erase and write stages both send at TxPriority.Low.
        TxPriority priority = TxPriority.Low;
        twsErasePartitionStep.priority = priority;
        // eraseTotal is reset to 0, so reportProgress gives no erase range until it is set above
        // 1.
        BaseStage.eraseTotal = 0;

        CommandStep commandStep2 = new CommandStep(this, 769);

        PartitionStatusStep partitionStatusStep2 = new PartitionStatusStep(this, 769);

        CommandStep commandStep3 = new CommandStep(this, 784);

        TwsWriteFlashStep twsWriteFlashStep = new TwsWriteFlashStep(this);
        twsWriteFlashStep.index = 0;
        twsWriteFlashStep.completedCount = 0;
        String d = "25_TwsWriteFlash";
        twsWriteFlashStep.tag = d;
        twsWriteFlashStep.raceId = 1026;

        FotaStage stage7 = FotaStage.TwsWriteFlash;

        twsWriteFlashStep.stageEnum = stage7;
        twsWriteFlashStep.priority = priority;

        FinishStep finishStep = new FinishStep(this);

        CommandStep commandStep4 = new CommandStep(this, 785);

        // filterQueue drops the listed stages from whatever is still queued when it runs with this
        // stage as currentStage. Example: CompareErase_stages removes compare, transaction start,
        // both command and status pairs and the erase stage, keeping resumeStep2 and the write
        // stages.
        eraseStatusStep.addSkipStage(SkipType.Compare_stages, comparePartitionStep);
        eraseStatusStep.addSkipStage(SkipType.Compare_stages, resumeStep2);
        eraseStatusStep.addSkipStage(SkipType.Compare_stages, commandStep);
        eraseStatusStep.addSkipStage(SkipType.Compare_stages, commandStep2);

        SkipType f7 = SkipType.CompareErase_stages;
        eraseStatusStep.addSkipStage(f7, comparePartitionStep);
        eraseStatusStep.addSkipStage(f7, resumeStep3);
        eraseStatusStep.addSkipStage(f7, commandStep);
        eraseStatusStep.addSkipStage(f7, partitionStatusStep);
        eraseStatusStep.addSkipStage(f7, twsErasePartitionStep);
        eraseStatusStep.addSkipStage(f7, commandStep2);
        eraseStatusStep.addSkipStage(f7, partitionStatusStep2);

        SkipType f8 = SkipType.Erase_stages;
        comparePartitionStep.addSkipStage(f8, resumeStep3);
        comparePartitionStep.addSkipStage(f8, commandStep);
        comparePartitionStep.addSkipStage(f8, partitionStatusStep);
        comparePartitionStep.addSkipStage(f8, twsErasePartitionStep);
        comparePartitionStep.addSkipStage(f8, commandStep2);
        comparePartitionStep.addSkipStage(f8, partitionStatusStep2);

        // Partner_Erase_stages keeps commandStep, the erase stage and commandStep2, but drops the
        // transaction start and both status stages.
        SkipType f9 = SkipType.Partner_Erase_stages;
        comparePartitionStep.addSkipStage(f9, resumeStep3);
        comparePartitionStep.addSkipStage(f9, partitionStatusStep);
        comparePartitionStep.addSkipStage(f9, partitionStatusStep2);

        // All_stages also drops commandStep3 and the write stage, so after compare only
        // resumeStep2, finishStep, commandStep4 and the closing resumeStep remain.
        SkipType f10 = SkipType.All_stages;
        comparePartitionStep.addSkipStage(f10, resumeStep3);
        comparePartitionStep.addSkipStage(f10, commandStep);
        comparePartitionStep.addSkipStage(f10, partitionStatusStep);
        comparePartitionStep.addSkipStage(f10, twsErasePartitionStep);
        comparePartitionStep.addSkipStage(f10, commandStep2);
        comparePartitionStep.addSkipStage(f10, partitionStatusStep2);
        comparePartitionStep.addSkipStage(f10, commandStep3);
        comparePartitionStep.addSkipStage(f10, twsWriteFlashStep);

        // Single_StateUpdate_stages drops only resumeStep2 and the first two command steps.
        SkipType f11 = SkipType.Single_StateUpdate_stages;
        comparePartitionStep.addSkipStage(f11, resumeStep2);
        comparePartitionStep.addSkipStage(f11, commandStep);
        comparePartitionStep.addSkipStage(f11, commandStep2);

        // Queue order here is the run order; filterQueue only removes entries and never reorders
        // them.
        this.stageQueue.offer(eraseStatusStep);
        this.stageQueue.offer(comparePartitionStep);
        this.stageQueue.offer(resumeStep2);
        this.stageQueue.offer(resumeStep3);
        this.stageQueue.offer(commandStep);
        this.stageQueue.offer(partitionStatusStep);
        this.stageQueue.offer(twsErasePartitionStep);
        this.stageQueue.offer(commandStep2);
        this.stageQueue.offer(partitionStatusStep2);
        this.stageQueue.offer(commandStep3);
        this.stageQueue.offer(twsWriteFlashStep);
        this.stageQueue.offer(finishStep);
        this.stageQueue.offer(commandStep4);

        this.stageQueue.offer(resumeStep);

        this.runNextStage();

    }

    /**
     * Replaces any running ping timer with a new fixed-rate one and takes a wake lock limited to
     * 600000 ms.
     */
    public final void startPingTimerTask() {
        this.logger.d("LorvevelRaceFotaMgr", "startPingTimerTask");
        try {
            // If timerLock cannot be had within 3 seconds nothing starts; the finally block checks
            // ownership first, so no unlock is attempted.
            if (!this.timerLock.tryLock()) {
                if (!this.timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            // stopPingTimerTask takes queueLock and also stops the current stage before the new
            // timer is created.
            this.stopPingTimerTask();
            this.running = true;
            // The shared ping counter is zeroed each time the timer restarts.
            PingCounterStep.counter.set(0);
            this.pingTimer = new Timer();
            this.pingTask = new FotaTimerTask(this, 0);
            // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running but not the
            // screen.
            this.wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "MyApp::MyWakelockTag");
            this.wakeLock.acquire(600000L);
            this.logger.d("LorvevelRaceFotaMgr", "acquire WakeLock");
            // scheduleAtFixedRate may run late ticks back to back to catch up after a delay.
            this.pingTimer.scheduleAtFixedRate(this.pingTask, PING_PERIOD, PING_PERIOD);

        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            if (this.timerLock.isHeldByCurrentThread()) {
                this.timerLock.unlock();
            }
        }

    }

    /**
     * Starts the head of stageQueue; an empty queue or an exception from start is reported as
     * EXCEPTION with FotaStage.None, and running is set true even then.
     */
    public final void runNextStage() {
        {
            try {
                this.running = true;
                int size = this.stageQueue.size();

                // The polled stage leaves the queue, so a stage that has to run again must be
                // offered again.
                this.currentStage = (RaceStage) this.stageQueue.poll();
                if (this.currentStage != null) {
                    ((BaseStage) this.currentStage).start();
                } else {
                    callback.notifyError2(FotaStage.None, FotaError.EXCEPTION);
                }
            } catch (Exception e) {
                this.logger.e(e);
                callback.notifyError2(FotaStage.None, FotaError.EXCEPTION);
            }

        }
    }

    /**
     * Re-arms a one-shot response timeout: the existing response timer is cancelled and a new
     * kind-1 FotaTimerTask fires once after timeoutTime ms.
     */
    public final void startRspTimer(int timeoutTime) {
        ReentrantLock lock = this.timerLock;
        LorvevelLogger logger = this.logger;
        String str = "LorvevelRaceFotaMgr";
        logger.d(str, "startRspTimer");
        try {
            // stopRspRelatedTimer takes timerLock again while it is held here; ReentrantLock
            // counts both holds, and each finally block releases only its own.
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                this.stopRspRelatedTimer();
                this.rspTimer = new Timer();
                FotaTimerTask timeoutTask = new FotaTimerTask(this, 1);
                this.rspTask = timeoutTask;
                this.rspTimer.schedule(timeoutTask, (long) timeoutTime);
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Synchronized on this manager, so two cancel requests cannot interleave their queue rebuilds.
     */
    public final synchronized void queueCancelStage() {
        this.skipQuery = false;
        this.resetQueue();
        ConcurrentLinkedQueue queue = this.stageQueue;
        boolean isDual = this.dualFota;
        CancelStep cancelStep = new CancelStep(this);
        String stageType = "00_Cancel";
        cancelStep.tag = stageType;
        cancelStep.raceId = 7171;
        // 0x5b is type 91, the same type handleDeviceCancel uses for its acknowledgement; the
        // stage also carries the dual flag and a 3000 timeout.
        cancelStep.respType = (byte) 0x5b;
        cancelStep.isDual = isDual;
        cancelStep.stageEnum = FotaStage.Cancel;
        cancelStep.timeout = 3000;
        queue.offer(cancelStep);

        this.runNextStage();
    }

    /**
     * Interrupts the long-packet thread only while it is alive; a thread that has already finished
     * keeps its reference.
     */
    public final void stopLongPacketTimer2() {
        ReentrantLock lock = this.longPacketLock;
        LorvevelLogger logger = this.logger;
        logger.d("LorvevelRaceFotaMgr", "stopLongPacketTimer()");
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                Thread thread = this.longPacketThread;
                if (thread != null && thread.isAlive()) {
                    // interrupt only requests a stop, so the thread may still run briefly after
                    // the field is cleared.
                    this.longPacketThread.interrupt();
                    this.longPacketThread = null;
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Waits up to 5 seconds for queueLock, longer than the 3 used for the other timers; if the
     * lock is not obtained nothing is stopped and the wake lock stays held.
     */
    public final void stopPingTimerTask() {
        ReentrantLock lock = this.queueLock;
        LorvevelLogger logger = this.logger;
        logger.d("LorvevelRaceFotaMgr", "stopPingTimerTask");
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // The current stage is stopped here as well, so every path that restarts the ping
                // timer also halts the running stage.
                if (this.currentStage != null) {
                    ((BaseStage) this.currentStage).stop();
                }
                if (this.pingTimer != null) {
                    // Both the Timer and its task are cancelled: Timer.cancel ends the timer
                    // thread, and cancelling the task marks it so it cannot run again.
                    this.pingTimer.cancel();
                    this.pingTimer = null;
                }
                TimerTask timerTask = this.pingTask;
                if (timerTask != null) {
                    timerTask.cancel();
                    this.pingTask = null;
                }
                if (this.wakeLock != null) {
                    logger.d("LorvevelRaceFotaMgr", "release WakeLock");
                    this.wakeLock.release();
                    this.wakeLock = null;
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Cancels the response timer and its task under timerLock, the same lock startRspTimer holds
     * while re-arming, so a stop and a start cannot interleave.
     */
    public final void stopRspRelatedTimer() {
        ReentrantLock lock = this.timerLock;
        LorvevelLogger logger = this.logger;
        logger.d("LorvevelRaceFotaMgr", "stopRspRelatedTimer");
        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (this.rspTimer != null) {
                    this.rspTimer.cancel();
                    this.rspTimer = null;
                }
                TimerTask timerTask = this.rspTask;
                if (timerTask != null) {
                    timerTask.cancel();
                    this.rspTask = null;
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}

/*
 * Runs a firmware update over a device link for an agent device and, in dual mode, its partner, by
 * filling a queue of stages and running them one at a time. Queries, commits and cancels each
 * build a fresh queue through renewStageQueue3, and startPollStageQueue or the commit starters
 * take the first stage. Device notifications come in through the static handlers; queried states
 * come back through onAgentStateQueried or onDualStatesQueried, which choose the next DualAction
 * or post a follow-up task. Response, retry, cancel and ping timers run FotaTimerTask instances
 * with ids 0, 1 and 2 that call back into this object. stateLock, respTimerLock and longPacketLock
 * each guard their own timers. Progress, errors and results go to the listeners list and the
 * listenerList list.
 */
package fota2;

import app.player.ProgressRange;

import lorvevel.device.control.FotaListener;
import lorvevel.device.control.FotaAppListener;

import app.a2dp.A2dpCheckTask;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.liblogger.LorvevelLogger;

import fota.LongPacketTimer;
import connection.ConnectionFactory;
import util.ByteUtil;
import packet.CommandPacket;
import role.FotaRole;
import model.DualAction;
import model.SingleAction;
import image.FotaImage;
import app.fota2.FotaStage;
import app.fota2.FotaCancelStage;
import app.fota2.QueryStage;
import app.fota2.StageType;
import app.fota2.FotaStage2;
import step.ByteStep;
import step.TwsAgentStage;
import step.ResetStep;
import commit.CommitStage;
import commit.CommandStage;
import commit.AgentCommitStage;
import commit.PartnerCommitStage;
import commit.DualCommitStage;
import app.fota.StateTask;
import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import host.Transport;
import link.ConnectParams;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class RelayFotaManager implements FotaController {
    /**
     * Static, so every instance shares it; queryAfterConnected4 resets it to AGENT before each
     * query, and setActiveRole overwrites it.
     */
    public static FotaRole activeRole = FotaRole.AGENT;
    public static int chunkSize = 0x80000;
    public Handler handler;
    public LorvevelLogger logger;
    public FotaPacketHandler connectionCallback;
    public HostEventDispatcher connectionListener;
    public FotaStage2 currentStage;
    public Transport connection;
    public boolean fotaEnabled;
    public boolean flashOperationAllowed;
    public boolean queryFlag;
    /**
     * Held while cancelFota stops the stage and swaps the cancel timer, and while the ping timer
     * starts or stops, so these steps do not interleave.
     */
    public ReentrantLock stateLock;
    /** Set once the run has stopped (device cancel): FotaPacketHandler then refuses every packet. */
    public boolean fotaStopped;
    /** Whether the stop of the current run was already reported (notifyStopped reports once). */
    public boolean stopNotified;
    /** The status text notifyStopped reports. */
    public String stopStatus = "Stopped";
    /**
     * Guards respTimer and retryTimer; startRespTimer3 takes it and then calls cancelRespTimers,
     * which takes it again, and this works because the lock is reentrant.
     */
    public ReentrantLock respTimerLock;
    /**
     * Volatile because timer threads read and write it; it is set when a queue starts polling or
     * the ping timer starts, and cleared after queried states arrive or a retry path gives up.
     */
    public volatile boolean fotaInProgress;
    /**
     * Set by the commit starters and cleared by sendFotaStateCmd or at the end of a TWS commit;
     * while it is true, cancelFota returns without doing anything.
     */
    public boolean committing;
    /** A cancel that waits for the link: onHostInitialized sends it (startSendCancel) and clears this. */
    public boolean cancelPending;
    public int stageIndex;
    public ReentrantLock longPacketLock;
    public int progress;
    public int pendingCount;
    public int fotaMode;
    /**
     * Raw queue of FotaStage2 objects; renewStageQueue3 replaces it with a fresh
     * ConcurrentLinkedQueue, so code holding the old reference does not see stages added later.
     */
    public Queue stageQueue;
    public Context context;
    public String deviceAddress;
    public PowerManager.WakeLock wakeLock;
    public InputStream inputStream;
    /**
     * Set by setFilePaths; cancelFota and the end of a TWS commit set it back to null.
     */
    public String pendingFilePath;
    public String relayFilePath;
    public InputStream relayStream;
    public byte cmdVersion;
    public int retryCount;
    public int retryLimit;
    public int retryDelayMs;
    public Timer respTimer;
    public Timer retryTimer;
    /**
     * Switches actionAfterStageNotCompleted to wait for waitingRespCount to reach 0, and lets
     * notifyTransmitInterval3 change the shared send delay.
     */
    public boolean longPacketMode;
    public LongPacketTimer longPacketTimer;
    public StageType pendingStage;
    /**
     * Holds the delayed task 0 that cancelFota schedules; it is replaced on each cancel, and the
     * old one is cancelled first under stateLock.
     */
    public Timer cancelTimer;
    public Timer pingTimer;
    public FotaTimerTask pingTask;
    /**
     * FotaListener entries receive progress, errors, commit success and RHO-done events; null
     * entries are skipped.
     */
    public List listeners;
    /**
     * FotaAppListener entries receive agent and partner messages and the agent-right flag.
     */
    public LinkedList listenerList;
    public int deviceBattery;
    public boolean agentRight;
    public FotaImage agentStatus;
    public FotaImage partnerStatus;
    public DualAction dualAction;
    public String lastMessage;
    /**
     * Partner state from the dual query, read from the first two data bytes with the low byte
     * first.
     */
    public int partnerFotaState;
    public int agentFotaState;
    /**
     * Agent state from the single query, read in the same byte order, then handed to StateTask.
     */
    public int historyState;
    public boolean rspPending;
    public boolean dualMode;
    /**
     * Incremented each time startSingleCommit3 or startTwsCommit3 starts a commit queue.
     */
    public int commitCount;
    public int batteryThrd;
    public ConnectionFactory connectionFactory;
    public ConnectParams transport;
    /**
     * Cleared whenever a query, commit or cancel queue is built.
     */
    public boolean dualQueryDone;
    public SingleAction dualActionMachine;

    /**
     * Handles one incoming packet and returns true only when raceType is 90, raceId is 2304, the
     * module field is 20 and the result byte is 0. Every other case returns false, so a caller can
     * try other handlers on the same packet. The data array must have at least ten bytes, because
     * bytes 6 to 9 are read.
     */
    public static boolean handleRhoDone(RelayFotaManager manager, int raceId, byte[] data, int raceType) {
        if (raceType == 90 && raceId == 2304) {
            // The module number is built from bytes 7 and 6; if it is not 20, the packet is
            // consumed as not-ours and false is returned.
            short module = ByteUtil.readShort(data[7], data[6]);
            LorvevelLogger logger = manager.logger;
            if (module != 20) {
                logger.d("AirohaFotaMgr1568Relay", "state = module is not 20");
                return false;
            }

            // Byte 8 is the result and byte 9 is logged as the agent channel; only result 0
            // notifies the listeners.
            byte result = data[8];
            com.lorvevel.libcommon.CommonUtils.logByteDebug(data[9],
                    new StringBuilder("notify = RhoDone, race_id = 0x").append(ByteUtil.toHexShort((short) raceId))
                    .append(", race_type = 0x").append(ByteUtil.toHexByte((byte) raceType)).append(", variable = result: ")
                    .append(ByteUtil.toHexByte(result)).append("; agentChannel: "), logger, "AirohaFotaMgr1568Relay");
            if (result == 0) {
                for (FotaListener listener : (List<FotaListener>) manager.listeners) {
                    if (listener != null) {
                        listener.onRhoDone();
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Handles a device-side cancel when raceType is 90 and raceId is 7171. It sends an
     * acknowledgement with type 91, stops the current stage, empties the stage queue and sends a
     * type 93 packet that repeats the sender, recipient and reason bytes. The reason is then
     * mapped to an error code. It returns true once the packet is handled; any other packet
     * returns false untouched.
     */
    public static boolean handleDeviceCancel(RelayFotaManager manager, int raceId, byte[] data, int raceType) {
        if (raceType == 90 && raceId == 7171) {
            byte sender = data[6];
            byte recipient = data[7];
            byte reason = data[8];
            String detail = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, reason);
            String message = "notify = Device Cancel FOTA, race_id = 0x" + ByteUtil.toHexShort((short) raceId)
                    + ", race_type = 0x" + ByteUtil.toHexByte((byte) raceType) + ", variable = " + detail;
            manager.logger.d("AirohaFotaMgr1568Relay", message);
            // The formatted sender, recipient and reason text is passed on as the error string
            // before any packets are sent.
            manager.reportError(detail);

            // acknowledge the cancel request
            CommandPacket ackPacket = new CommandPacket(new byte[] { 0 }, ((byte) 91), 7171);
            manager.connection.send(ackPacket.toBytes());

            FotaStage2 stage = manager.currentStage;
            if (stage != null) {
                ((FotaStage) stage).stopStage();
            }

            // Emptying the queue keeps any further stage from being polled after the stopped one.
            manager.stageQueue.clear();

            CommandPacket cancelPacket = new CommandPacket(new byte[] { sender, recipient, reason }, ((byte) 93), 7171);
            manager.connection.send(cancelPacket.toBytes());

            // Reasons 0 to 4 map to their own errors, for example reason 2 gives
            // Device_Cancelled_FOTA_TIMEOUT. Any other value, including bytes 0x80 and above
            // (which are negative as a Java byte), falls to the unknown-reason error.
            switch (reason) {
                case 0:
                    manager.notifyErrorCode(FotaError.DEVICE_CANCELLED);
                    break;
                case 1:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_FAIL);
                    break;
                case 2:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_TIMEOUT);
                    break;
                case 3:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_PartnerLoss);
                    break;
                case 4:
                    manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_NOT_ALLOWED);
                    break;
                default:
                    manager.notifyErrorCode(FotaError.FotaCanceled_ByDevice_UnKnownReason);
                    break;
            }

            return true;
        }

        return false;
    }

    public static void notifyAppListenerCompleted(RelayFotaManager manager, String status) {
        manager.logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListenerCompleted(" + status + ")");
        for (FotaAppListener listener : (LinkedList<FotaAppListener>) manager.listenerList) {
        }
    }

    /**
     * Called when a response arrives but the current stage has not finished, and decides how the
     * stage goes on. If the stage has no commands left, a retry task (id 2) is scheduled after
     * retryDelayMs. In long-packet mode the next batch is sent only once waitingRespCount is 0.
     * Otherwise the next command is sent only when raceId matches the stage's expected race type,
     * and any other id is ignored.
     */
    public static void actionAfterStageNotCompleted(RelayFotaManager manager, int raceId) {
        LorvevelLogger logger = manager.logger;
        logger.d("AirohaFotaMgr1568Relay", "function = actionAfterStageNotCompleted(" + raceId + ")");
        if (((FotaStage) manager.currentStage).cmdQueue.isEmpty()) {
            logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage isCmdQueueEmpty");
            // A new retryTimer is created here; cancelRespTimers is what cancels it later.
            manager.retryTimer = new Timer();
            manager.retryTimer.schedule(new FotaTimerTask(manager, 2), manager.retryDelayMs);
            return;
        }

        if (manager.longPacketMode) {
            logger.d("AirohaFotaMgr1568Relay", "state = LongPacketMode");
            if (((FotaStage) manager.currentStage).waitingRespCount == 0) {
                // The long-packet timer is stopped before the next batch, so it does not fire for
                // the batch that has just been answered.
                manager.stopLongPacketTimer();
                logger.d("AirohaFotaMgr1568Relay", "state = send next CommandPacket cmd");
                ((FotaStage) manager.currentStage).requestSend();
                return;
            }

            logger.d("AirohaFotaMgr1568Relay", "state = WaitingRespCount= " + ((FotaStage) manager.currentStage).waitingRespCount);
            return;
        }

        if (raceId == ((FotaStage) manager.currentStage).expectedRaceType) {
            logger.d("AirohaFotaMgr1568Relay", "state = send next cmd");
            ((FotaStage) manager.currentStage).requestSend();
        }
    }

    /**
     * Timer-driven follow-up for a stage that got no answer. It does nothing when the link is down
     * or there is no stage. A cancel stage ends the run as a user cancel. A stage that has used up
     * its retries reports CMD_RETRY_FAIL and sends state 2 to the device. Any other stage gets its
     * commands queued again. Exceptions are logged, not thrown.
     */
    public static void retryAction3(RelayFotaManager manager) {
        manager.logger.d("AirohaFotaMgr1568Relay", "function = retryAction()");

        if (!manager.connection.isConnected()) {
            manager.logger.d("AirohaFotaMgr1568Relay", "state = device is disconnected");
            return;
        }

        FotaStage2 stage = manager.currentStage;
        if (stage == null) {
            manager.logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage is null");
            return;
        }

        try {
            if (stage instanceof FotaCancelStage) {
                manager.reportError("FOTA Cancelled by User");
                manager.notifyErrorCode(FotaError.USER_CANCELED);
                // The scheduler is unlocked on each exit path, so the link is not left held by the
                // ended stage.
                manager.connection.unlockScheduler("LorvevelFOTA");
                manager.fotaInProgress = false;
                return;
            }
            else if (((FotaStage) stage).isRetryUpToLimit()) {
                manager.reportError(manager.currentStage.getClass().getSimpleName() + " retry failed");
                manager.notifyErrorCode(FotaError.CMD_RETRY_FAIL);
                // In single mode this sends the payload {7, 1, 2}; in dual mode it sends {7, 3,
                // 2}.
                manager.sendFotaStateCmd(((byte) 2));
                manager.connection.unlockScheduler("LorvevelFOTA");
                manager.fotaInProgress = false;
                return;
            }

            // The scheduler is freed before prePoolCmds so the stage can queue its commands again.
            manager.connection.unlockScheduler("LorvevelFOTA");
            ((FotaStage) manager.currentStage).prePoolCmds();
            return;
        }
        catch (Exception e) {
            manager.logger.e(e);
            return;
        }
    }

    @Override
    public final Transport getConnection() {
        return this.connection;
    }

    @Override
    public final int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public final int getStageIndex() {
        return this.stageIndex;
    }

    @Override
    public final void setLongPacketMode(boolean enabled) {
        this.longPacketMode = enabled;
    }

    @Override
    public final InputStream getInputStream() {
        return this.inputStream;
    }

    @Override
    public final int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    public final void setStageIndex(int index) {
        this.stageIndex = index;
    }

    /**
     * Takes the two-byte states of both devices and picks the next dual action. Each state is low
     * byte first; for example agentData {0x11, 0x03} gives 0x0311 = 785. If both states are 785,
     * an ongoing StartFota moves on to TwsCommit, and anything else starts StartFota. If only the
     * agent is at 785, an ongoing StartFota becomes RoleSwitch with fotaInProgress kept true.
     * Every other case asks for StartFota, which notifyDualAction3 ignores when StartFota is
     * already acting.
     */
    @Override
    public final void onDualStatesQueried(byte[] agentData, byte[] partnerData) {
        String agentState = ByteUtil.bytesToHexWithPrefix("", agentData);
        com.lorvevel.libcommon.CommonUtils.logConcatenated(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentState, "AirohaFotaMgr1568Relay");
        this.notifyStateListeners(FotaRole.AGENT.getId(), agentState, ByteUtil.combineBytes(agentData[1], agentData[0]));

        String partnerState = ByteUtil.bytesToHexWithPrefix("", partnerData);
        com.lorvevel.libcommon.CommonUtils.logConcatenated(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerState, "AirohaFotaMgr1568Relay");
        this.notifyStateListeners(FotaRole.PARTNER.getId(), partnerState, ByteUtil.combineBytes(partnerData[1], partnerData[0]));

        this.agentFotaState = ((agentData[1] & 0xFF) << 8) | (agentData[0] & 0xFF);
        this.partnerFotaState = ((partnerData[1] & 0xFF) << 8) | (partnerData[0] & 0xFF);

        this.logger.d("AirohaFotaMgr1568Relay", "function = handleTwsQueriedStates()");
        this.logger.d("AirohaFotaMgr1568Relay", "state = mAgentFotaState: " + this.agentFotaState);
        this.logger.d("AirohaFotaMgr1568Relay", "state = mPartnerFotaState: " + this.partnerFotaState);

        // The query is over, so both flags are cleared before the next action is chosen; only the
        // RoleSwitch branch sets fotaInProgress again.
        this.fotaInProgress = false;
        this.rspPending = false;
        if(this.agentFotaState == 785) {
            if(this.partnerFotaState == 785) {
                if(this.dualAction == DualAction.StartFota) {
                    this.notifyDualAction3(DualAction.TwsCommit);
                    return;
                }

                this.notifyDualAction3(DualAction.StartFota);
                return;
            }

            if(this.dualAction == DualAction.StartFota) {
                this.fotaInProgress = true;
                this.notifyDualAction3(DualAction.RoleSwitch);
                return;
            }

            this.notifyDualAction3(DualAction.StartFota);
            return;
        }

        this.notifyDualAction3(DualAction.StartFota);
    }

    @Override
    public final ReentrantLock getStateLock() {
        return this.stateLock;
    }

    @Override
    public final void setProgress(int value) {
        this.progress = value;
    }

    @Override
    public final void setFlashOperationAllowed(boolean allowed) {
        this.flashOperationAllowed = allowed;
    }

    @Override
    public final void notifyTransmitInterval3(byte cmdId, short interval) {
        // Locale.US keeps the log format the same whatever the device locale is.
        String notifystr = String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", Byte.valueOf(cmdId), Short.valueOf(interval));

        this.logger.d("AirohaFotaMgr1568Relay", notifystr);
        if(this.longPacketMode) {
            // The delay is a static field shared by all stages, so it changes sending for every
            // stage, not only the current one.
            FotaStage.sleepDelayMs = interval;
        }

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
        }
    }

    /**
     * Does nothing during a commit. Otherwise the long packet, response and retry timers are
     * cancelled before the stage stops, so none of their tasks runs against the stage being torn
     * down, and the follow-up work (the cancel) is left to the stopped stage's answer, or to the
     * task scheduled 2000 ms later.
     */
    public final void cancelFota(boolean dual) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = cancelFota(" + dual + ")");

        if(this.committing) {
            this.logger.d("AirohaFotaMgr1568Relay", "variable = mIsDoingCommit: " + this.committing);
            return;
        }

        this.logger.d("", "fota_step = cancel FOTA");

        this.stopLongPacketTimer();
        this.cancelRespTimers();
        // Under the packets' lock (as stopPingTimer stops the stage): the stopped stage's answer finds
        // the timer set, cancels it and sends the cancel itself (notifyStopped), once.
        this.stateLock.lock();
        if(this.cancelTimer != null) {
            this.cancelTimer.cancel();
            this.cancelTimer = null;
            this.logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
        }

        if(this.currentStage != null) {
            this.logger.d("AirohaFotaMgr1568Relay", "state = stopping: " + this.currentStage.getClass().getSimpleName());
            ((FotaStage) this.currentStage).stopStage();
        }

        // The queue is null until the first query, commit or cancel builds it.
        if(this.stageQueue != null) {
            this.stageQueue.clear();
        }

        // Stored for startSendCancel, which builds the cancel stage for one device or two.
        this.dualMode = dual;
        // A stopped update's path is gone: the states of a query still out start no transfer.
        this.pendingFilePath = null;

        this.logger.d("AirohaFotaMgr1568Relay", "state = mTimerSendCancelCmd delay 2000ms");
        this.cancelTimer = new Timer();
        // Task 0 runs only if the stopped stage's answer has not already cancelled this timer.
        this.cancelTimer.schedule(new FotaTimerTask(this, 0), 2000L);
        this.stateLock.unlock();
    }

    public final void notifyListenersInterrupted() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");

        for (FotaListener listener : (List<FotaListener>) this.listeners) {
            if(listener != null) {
                listener.onError(FotaError.INTERRUPTED);
            }
        }
    }

    /**
     * Maps a stage's current/total counts to an overall percentage in the range 0 to 99 and
     * reports it to the FotaListeners, but only while the acting dual action is StartFota or
     * TwsCommit. The agent and partner commit stages share the 0 to 99 range by split = recvTotal
     * / (sentTotal + recvTotal) * 100. For example, recvTotal 300 and sentTotal 700 give split 30,
     * so the agent gets 0 to 30 and the partner gets 30 to 99.
     */
    public final void notifyOverallProgress(FotaRole role, FotaStage2 stage, int current, int total) {
        boolean isDualCommit = stage instanceof DualCommitStage;
        ProgressRange range;

        // each stage type covers its own range of the overall progress
        if(isDualCommit) {
            // ProgressRange holds a start and a width, and the result is start + fraction * width;
            // here the dual commit uses the full 0 to 99.
            range = new ProgressRange(0, 99);
        }
        else {
            int split = 0;
            // When recvTotal is 20 or less, split stays 0, the agent-side stages fall through to
            // the (-1, 0) range and report nothing, and the partner-side stages take all of 0 to
            // 99.
            if(FotaStage.recvTotal > 20) {
                float received = FotaStage.recvTotal;
                split = ((int)(received / (FotaStage.sentTotal + received) * 100f));
            }

            if(stage instanceof AgentCommitStage && FotaStage.recvTotal > 20) {
                range = new ProgressRange(0, split);
            }
            else if(stage instanceof PartnerCommitStage) {
                range = new ProgressRange(split, 99 - split);
            }
            else if(stage instanceof ByteStep) {
                // ByteStep fills only the last point, from 99 up to 100.
                range = new ProgressRange(99, 1);
            }
            else if(stage instanceof TwsAgentStage && FotaStage.recvTotal > 20) {
                range = new ProgressRange(0, split);
            }
            else if(stage instanceof ResetStep) {
                range = new ProgressRange(split, 99 - split);
            }
            else {
                // A negative start marks a stage that reports no overall progress.
                range = new ProgressRange(-1, 0);
            }
        }

        if(range.first >= 0) {
            float value;
            if(stage instanceof AgentCommitStage) {
                int recvTotal = FotaStage.recvTotal;
                // total is what is left for this stage, so recvTotal - total counts what was done
                // earlier. For example, recvTotal 300, total 100, current 50 and range (0, 30)
                // give (50 + 200) / 300 * 30 = 25.
                value = (((float)(current + (recvTotal - total)))) / recvTotal * range.second + range.first;
            }
            else if(stage instanceof PartnerCommitStage) {
                int sentTotal = FotaStage.sentTotal;
                value = (((float)(current + (sentTotal - total)))) / sentTotal * range.second + range.first;
            }
            else if(!isDualCommit) {
                // Stages with their own count scale current/total into their range; for ByteStep,
                // 1 of 2 gives 99.5, which is cut to 99.
                value = (((float)current)) / total * range.second + range.first;
            }
            else {
                int errorTotal = FotaStage.errorTotal;
                value = (((float)(current + (errorTotal - total)))) / errorTotal * range.second + range.first;
            }

            int overallProgress = ((int)value);
            this.logger.d("AirohaFotaMgr1568Relay", "state = over-all progress: " + overallProgress + "; " + stage.getClass().getSimpleName());

            if(this.dualAction == DualAction.StartFota || this.dualAction == DualAction.TwsCommit) {
                for (FotaListener listener : (List<FotaListener>) this.listeners) {
                    if(listener != null) {
                        listener.onProgress(overallProgress, role);
                    }
                }
            }
        }
    }

    public final void notifyAppListenerStatus(String status) {
        String message = "function = notifyAppListnerStatus(" + status + ")";
        this.logger.d("AirohaFotaMgr1568Relay", message);

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
        }
    }

    /**
     * Moves the dual flow to its next action. A StartFota asked for while StartFota is already
     * acting is dropped. When a TwsCommit is in progress, this call ends the commit: the flags are
     * reset, and both states being 257 means success, while anything else means COMMIT_FAIL.
     * Otherwise the action is recorded and, if flash operations are allowed, an A2dpCheckTask (id
     * 7) is posted to run after 1000 ms.
     */
    public final void notifyDualAction3(DualAction action) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyDualAction()");
        this.logger.d("AirohaFotaMgr1568Relay", "state = actionEnum: " + action);
        this.logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.dualAction);
        this.logger.d("AirohaFotaMgr1568Relay", "state = mIsDoingCommit: " + this.committing);

        if(DualAction.StartFota == this.dualAction && DualAction.StartFota == action) {
            return;
        }

        if(this.committing && DualAction.TwsCommit == this.dualAction) {
            this.fotaInProgress = false;
            this.committing = false;
            this.pendingFilePath = null;
            this.dualAction = DualAction.UNKNOWN;
            this.logger.d("AirohaFotaMgr1568Relay", "state = mActingDualAction: " + this.dualAction);

            // The state values come from the latest onDualStatesQueried call; 257 is 0x0101 in the
            // two-byte form.
            if(this.agentFotaState == 257 && this.partnerFotaState == 257) {
                for (FotaListener listener : (List<FotaListener>) this.listeners) {
                    if(listener != null) {
                        listener.onCommitSuccess();
                    }
                }
            }
            else {
                this.notifyError(FotaError.COMMIT_FAIL);
            }
        }
        else {
            // The action is recorded even when flash operations are not allowed, so a later
            // StartFota request is still dropped as a repeat.
            this.dualAction = action;
            if(!this.flashOperationAllowed) {
                this.logger.d("AirohaFotaMgr1568Relay", "error: mIsFlashOperationAllowed: " + this.flashOperationAllowed);
                return;
            }

            this.handler.postDelayed(new A2dpCheckTask(this, 7, action), 1000L);
        }
    }

    public final void notifyError(FotaError error) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyError: error: " + error.toString());

        for (FotaListener listener : (List<FotaListener>) this.listeners) {
            if(listener != null) {
                listener.onError(error);
            }
        }
    }

    public final void notifyStateListeners(byte role, String stateStr, int fotaState) {
        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
        }
    }

    /**
     * Starts the state query after connecting, unless a queue still holds stages. Two
     * CommandStages run first (argument 1, then 0), followed by a QueryStage of type 9 for dual
     * mode or type 2 for single mode. Its result comes back through onDualStatesQueried or
     * onAgentStateQueried.
     */
    public final void queryAfterConnected4() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = queryAfterConnected()");

        if(this.stageQueue != null && !this.stageQueue.isEmpty()) {
            this.logger.d("AirohaFotaMgr1568Relay", "state = mStagesQueue is not empty");
            return;
        }

        RelayFotaManager.activeRole = FotaRole.AGENT;
        if(this.dualMode) {
            this.dualQueryDone = false;
            this.logger.d("AirohaFotaMgr1568Relay", "function = queryDualFotaInfo");
            this.renewStageQueue3();
            // Cleared before the query stages run; it is a static flag on CommandPacket, so it
            // affects every packet built afterwards.
            CommandPacket.fotaActive = false;
            this.stageQueue.offer(new CommandStage(this, ((byte)0), 1));
            this.stageQueue.offer(new CommandStage(this, ((byte)0), 0));
            this.stageQueue.offer(new QueryStage(this, 9));
            this.startPollStageQueue();
        }
        else {
            this.dualQueryDone = false;
            this.logger.d("AirohaFotaMgr1568Relay", "function = querySingleFotaInfo");
            this.renewStageQueue3();
            CommandPacket.fotaActive = false;
            this.stageQueue.offer(new CommandStage(this, ((byte)0), 1));
            this.stageQueue.offer(new CommandStage(this, ((byte)0), 0));
            this.stageQueue.offer(new QueryStage(this, 2));
            this.startPollStageQueue();
        }

        for (FotaListener listener : (List<FotaListener>) this.listeners) {
        }
    }

    /**
     * Builds a new queue from the pending stages minus those the current stage lists for
     * stageType, keeping their order. This drains this.stageQueue, and the caller must store the
     * result. If the current stage lists nothing (null), the existing queue is returned untouched.
     */
    public final Queue regenerateStageQueue(StageType stageType) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = reGenStageQueue(" + stageType + ")");

        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue<>();
        LinkedList stageCmds = ((FotaStage)this.currentStage).getStageCmds(stageType);
        if(stageCmds == null) {
            return this.stageQueue;
        }

        while(this.stageQueue.size() > 0) {
            FotaStage2 stage = (FotaStage2)this.stageQueue.poll();
            if(stageCmds.contains(stage)) {
                continue;
            }

            queue.add(stage);
        }

        return queue;
    }

    @Override
    public final StageType getPendingStage() {
        return this.pendingStage;
    }

    public final void renewStageQueue3() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = renewStageQueue()");

        if(this.stageQueue != null) {
            // The old queue is emptied as well as replaced, so a timer or stage still holding it
            // finds nothing to poll.
            this.stageQueue.clear();
        }

        this.stageQueue = new ConcurrentLinkedQueue<>();
    }

    @Override
    public final void notifyAgentIsRight2(boolean isRight) {
        this.agentRight = isRight;
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyAgentIsRight(" + isRight + ")");

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
            if(listener != null) {
                listener.onAgentRight(isRight);
            }
        }
    }

    /**
     * Sends the state packet (type 90, id 7171) with the payload {7, mode, state}, where mode is 3
     * in dual mode and 1 in single mode. It also clears committing.
     */
    public final void sendFotaStateCmd(byte state) {
        int mode = (this.dualMode ? 3 : 1);
        this.committing = false;
        CommandPacket packet = new CommandPacket(new byte[] { 7, ((byte)mode), state }, ((byte)90), 7171);
        this.connection.send(packet.toBytes());
    }

    @Override
    public final boolean isLongPacketMode() {
        return this.longPacketMode;
    }

    public final void initConnection(String address) {
        this.deviceAddress = address;
        Transport created = this.connectionFactory.getTransport(address);
        this.connection = created;
        // Listeners are registered only when the factory returns a transport; with null,
        // connection stays null.
        if(created != null) {
            created.addStateListener("AirohaFotaMgr1568Relay", this.connectionListener);
            this.connection.addPacketListener("AirohaFotaMgr1568Relay", this.connectionCallback);
        }
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    /**
     * Both paths are stored before they are checked, so after an IllegalArgumentException the
     * fields still hold the given paths. A null path skips its check.
     */
    public final void setFilePaths(String filePath, String relayPath) {
        this.pendingFilePath = filePath;
        this.relayFilePath = relayPath;
        if(filePath != null && !new File(this.pendingFilePath).exists()) {
            throw new IllegalArgumentException("file(filePath) not found");
        }

        if(this.relayFilePath != null && !new File(this.relayFilePath).exists()) {
            throw new IllegalArgumentException("file(relayFilePath) not found");
        }
    }

    @Override
    public final int getDeviceBattery() {
        return this.deviceBattery;
    }

    /**
     * Starts the keep-alive: it waits up to 5 s for stateLock, and gives up silently if the lock
     * does not come. stopPingTimer runs first under the same, reentrant lock, so any earlier ping
     * timer, wake lock and the current stage are stopped before the new ones start. Task 1 then
     * runs every 9000 ms after a first delay of 9000 ms.
     */
    public final void startPingTimer() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startPingTimerTask()");

        try {
            if(!this.stateLock.tryLock()) {
                if(!this.stateLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            this.stopPingTimer();
            this.fotaInProgress = true;
            CommitStage.pingCount.set(0);
            this.pingTimer = new Timer();
            this.pingTask = new FotaTimerTask(this, 1);
            this.wakeLock = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            // The wake lock times out by itself after 600000 ms (10 minutes) if stopPingTimer does
            // not release it first.
            this.wakeLock.acquire(600000L);
            this.logger.d("AirohaFotaMgr1568Relay", "acquire WakeLock");
            this.pingTimer.scheduleAtFixedRate(this.pingTask, 9000L, 9000L);
        }
        catch (Exception e) {
            this.logger.e(e);
            return;
        }
        finally {
            // tryLock can fail or be interrupted, so unlock is called only when this thread holds
            // the lock; otherwise it would throw IllegalMonitorStateException.
            if(this.stateLock.isHeldByCurrentThread()) {
                this.stateLock.unlock();
            }
        }
    }

    @Override
    public final boolean isFotaEnabled() {
        return this.fotaEnabled;
    }

    /** Reports the stop of the run to the app listeners, once per run, and sends the cancel (as FotaManager does). */
    public final void notifyStopped(String status) {
        this.stopNotified = true;
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyStopped(" + status + ")");
        this.notifyAppListenerStatus(status);
        this.startSendCancel();
    }

    /**
     * Precondition: the queue holds at least one stage, because the polled head is started
     * directly. The stopped and reported flags are reset, so packets are taken again and a new
     * stop is reported again.
     */
    public final void startPollStageQueue() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startPollStagetQueue()");
        // A new run: packets are taken again and its stop is reported again.
        this.fotaStopped = false;
        this.stopNotified = false;
        this.fotaInProgress = true;
        this.stageQueue.size();
        this.currentStage = (FotaStage2)this.stageQueue.poll();
        ((FotaStage)this.currentStage).startStage();
    }

    @Override
    public final void reportError(String error) {
        this.logger.d("", "fota_step = Error, error = " + error);

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
        }
    }

    public final void startSendCancel() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startSendCancelCmd()");

        this.dualQueryDone = false;
        this.renewStageQueue3();
        // dualMode was set by cancelFota, so the cancel targets one device or both, to match that
        // call.
        this.stageQueue.offer(new FotaCancelStage(this, this.dualMode));
        // As FotaManager.startSendCancelCmd2: the stopped stage's slot on the link is freed first.
        this.connection.unlockScheduler("LorvevelFOTA");
        this.startPollStageQueue();
    }

    /**
     * Reads the single-device state from the first two bytes, low byte first; for example {0x01,
     * 0x01} gives 257. It clears the query flags and posts a StateTask with that state and 2, to
     * run after 1000 ms.
     */
    @Override
    public final void onAgentStateQueried(byte[] data) {
        String stateString = ByteUtil.bytesToHex(data);
        com.lorvevel.libcommon.CommonUtils.logConcatenated(this.logger, "fota_step = agent state: ", stateString, "");

        this.notifyStateListeners(FotaRole.AGENT.getId(), stateString, ByteUtil.combineBytes(data[1], data[0]));

        this.historyState = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);

        this.logger.d("AirohaFotaMgr1568Relay", "function = handleQueriedStates()");
        this.logger.d("AirohaFotaMgr1568Relay", "state = historyState: " + this.historyState);
        this.fotaInProgress = false;
        this.rspPending = false;

        this.handler.postDelayed(new StateTask(this.historyState, 2, this), 1000L);
    }

    /**
     * Starts a single-device commit: a CommandStage with argument 1, then QueryStage type 4, with
     * the battery threshold stored for getBatteryThrd2. committing is set first so that cancelFota
     * ignores cancels during the commit. The first stage is polled here directly, so fotaStopped,
     * stopNotified and fotaInProgress are not reset as startPollStageQueue would reset them.
     */
    public final void startSingleCommit3(int threshold) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startSingleCommit(" + threshold + ")");
        this.dualQueryDone = false;
        this.committing = true;
        this.batteryThrd = threshold;
        this.renewStageQueue3();
        this.stageQueue.offer(new CommandStage(this, ((byte) 0), 1));
        this.stageQueue.offer(new QueryStage(this, 4));
        this.stageQueue.size();
        this.currentStage = (FotaStage2)this.stageQueue.poll();
        ((FotaStage)this.currentStage).startStage();
        ++this.commitCount;
    }

    @Override
    public final void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Same as startSingleCommit3 but for both devices, with QueryStage type 6; the commit ends in
     * notifyDualAction3 when the TwsCommit action comes back.
     */
    public final void startTwsCommit3(int threshold) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = startTwsCommit(): batteryThrd: ".concat(String.valueOf(threshold)));

        this.dualQueryDone = false;
        this.committing = true;
        this.batteryThrd = threshold;
        this.renewStageQueue3();
        this.stageQueue.offer(new CommandStage(this, ((byte) 0), 1));
        this.stageQueue.offer(new QueryStage(this, 6));
        this.stageQueue.size();
        this.currentStage = (FotaStage2)this.stageQueue.poll();
        ((FotaStage)this.currentStage).startStage();
        ++this.commitCount;
    }

    @Override
    public final int getBatteryThrd2() {
        this.logger.d("AirohaFotaMgr1568Relay", "function = getBatteryThrd()");
        this.logger.d("AirohaFotaMgr1568Relay", "variable = mBatteryThrd: " + this.batteryThrd);
        return this.batteryThrd;
    }

    /**
     * Tears down the keep-alive under stateLock, waiting up to 5 s. It also stops the current
     * stage, so starting or stopping the ping timer ends any running stage. The scheduler is
     * unlocked only when a ping timer existed. The task is cancelled as well as its timer, and the
     * wake lock is released and dropped so that a second call does nothing.
     */
    public final void stopPingTimer() {
        ReentrantLock lock = this.stateLock;
        this.logger.d("AirohaFotaMgr1568Relay", "function = stopPingTimerTask()");
        try {
            if(!lock.tryLock()) {
                if(!lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            if(this.currentStage != null) {
                ((FotaStage)this.currentStage).stopStage();
            }

            if(this.pingTimer != null) {
                this.pingTimer.cancel();
                this.pingTimer = null;
                this.connection.unlockScheduler("LorvevelFOTA");
            }

            if(this.pingTask != null) {
                this.pingTask.cancel();
                this.pingTask = null;
            }

            if(this.wakeLock != null) {
                this.logger.d("AirohaFotaMgr1568Relay", "release WakeLock");
                this.wakeLock.release();
                this.wakeLock = null;
            }
        }
        catch (Exception e) {
            this.logger.e(e);
            return;
        }
        finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final boolean isAgentRight() {
        return this.agentRight;
    }

    /**
     * Cancels the retry and response timers under respTimerLock, waiting up to 3 s, and returns
     * silently if it cannot get the lock. Both fields are nulled, so a second call does nothing.
     */
    public final void cancelRespTimers() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.respTimerLock;
        try {
            if(!lock.tryLock()) {
                if(!lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            if(this.retryTimer != null) {
                this.retryTimer.cancel();
                this.retryTimer = null;
                logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRetryTask");
            }

            if(this.respTimer != null) {
                this.respTimer.cancel();
                this.respTimer = null;
                logger.d("AirohaFotaMgr1568Relay", "timer = cancel mTimerForRspTimeout");
            }
        }
        catch (Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final void setCmdVersion(byte version) {
        this.cmdVersion = version;
    }

    @Override
    public final InputStream getRelayStream() {
        return this.relayStream;
    }

    @Override
    public final void setPendingStage(StageType stageType) {
        this.pendingStage = stageType;
    }

    @Override
    public final byte getCmdVersion() {
        return this.cmdVersion;
    }

    /**
     * Replaces any retry or response timer with a response timeout of the current stage's
     * timeoutMs, which runs task 2 when it fires. It returns true whenever a stage exists, even
     * when the lock could not be taken and no timer was set; it returns false only when there is
     * no stage.
     */
    @Override
    public final boolean startRespTimer3() {
        if(this.currentStage != null) {
            int timeout = ((FotaStage)this.currentStage).timeoutMs;
            LorvevelLogger logger = this.logger;
            ReentrantLock lock = this.respTimerLock;
            try {
                if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    this.cancelRespTimers();
                    logger.d("AirohaFotaMgr1568Relay", "timer = startRespTimer(" + timeout + ")");
                    this.respTimer = new Timer();
                    this.respTimer.schedule(new FotaTimerTask(this, 2), timeout);
                }
            }
            catch (Exception e) {
                logger.e(e);
            }
            finally {
                if(lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public final void notifyPartnerMessage(byte[] data) {
        String partnerMessage = ByteUtil.bytesToText(data);

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
            if(listener != null) {
                listener.onMessage(FotaRole.PARTNER.getId(), partnerMessage);
            }
        }
    }

    /**
     * Restarts the long-packet timer thread with id 2 under longPacketLock, waiting up to 5 s.
     * stopLongPacketTimer is called again under the same reentrant lock, so any running timer is
     * interrupted first.
     */
    @Override
    public final void startLongPacketTimer() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if(!lock.tryLock()) {
                if(!lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            this.stopLongPacketTimer();
            this.longPacketTimer = new LongPacketTimer(this, 2);
            this.longPacketTimer.start();
            logger.d("AirohaFotaMgr1568Relay", "timer = new LongPacketTimer start()");
        }
        catch (Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final void notifyErrorCode(FotaError error) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyErrorCode");
        this.notifyError(error);
    }

    @Override
    public final void notifyAgentMessage(byte[] data) {
        // Only the agent's text is kept in lastMessage; partner messages are passed on but not
        // stored.
        this.lastMessage = ByteUtil.bytesToText(data);

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
            if(listener != null) {
                listener.onMessage(FotaRole.AGENT.getId(), this.lastMessage);
            }
        }
    }

    @Override
    public final FotaImage getAgentState() {
        return this.agentStatus;
    }

    /**
     * Interrupts the timer thread and drops it only while it is alive; a timer that has already
     * finished stays referenced until the next start replaces it.
     */
    @Override
    public final void stopLongPacketTimer() {
        LorvevelLogger logger = this.logger;
        ReentrantLock lock = this.longPacketLock;
        try {
            if(!lock.tryLock()) {
                if(!lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    return;
                }
            }

            Thread timer = this.longPacketTimer;
            if(timer != null && timer.isAlive()) {
                this.longPacketTimer.interrupt();
                this.longPacketTimer = null;
                logger.d("AirohaFotaMgr1568Relay", "mTimerForLongPacket = null");
            }
        }
        catch (Exception e) {
            logger.e(e);
            return;
        }
        finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public final void notifyBatteryStatus3(byte battery, int level) {
        this.logger.d("AirohaFotaMgr1568Relay", "function = notifyBatteryStatus(" + ByteUtil.toHexByte(battery) + "; " + level + ")");

        for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.listenerList) {
        }
    }

    @Override
    public final void setDeviceBattery(int value) {
        this.deviceBattery = value;
    }

    @Override
    public final FotaImage getPartnerState() {
        return this.partnerStatus;
    }

    @Override
    public final void setActiveRole(FotaRole role) {
        // Writes the static field, so the change applies to every instance.
        RelayFotaManager.activeRole = role;
    }

    @Override
    public final FotaStage2 getCurrentStage() {
        return this.currentStage;
    }
}

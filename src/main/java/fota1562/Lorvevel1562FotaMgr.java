package fota1562;

import android.os.Handler;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;

import com.lorvevel.liblogger.LorvevelLogger;

import connection.ConnectionFactory;
import fota1562stage.Race1562CommandStage;
import fota1562stage.Race1562CompareStage;
import fota1562stage.Race1562EraseStage;
import fota1562stage.Race1562QueryStage;
import fota1562stage.Race1562Stage;
import fota1562stage.Race1562WriteStage;
import fota1562types.DeviceRole;
import fota1562types.DualState;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import host.Transport;
import link.ConnectParams;
import packet.CommandPacket;
import role.FotaRole;
import stage1562.Race1562SkipType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Firmware update of an AB1562 device (one headset, or both earbuds of a TWS pair) over RACE: a
 * queue of Race1562Stage steps run one after the other on the device's link. Answers arrive
 * through FotaPacketHandler (kind 2), which moves the queue on under fotaLock; link events
 * through HostEventDispatcher (type 3). What happens goes to listenerMgr, whose listener hands it
 * to the control's listener manager (exListenerMgr): progress, transfer complete, reboot, error.
 * <p>
 * A transfer runs battery, agent channel (TWS), partition, start, compare, erase, write,
 * integrity and state stages; a commit runs the battery and commit stages, after which the
 * device reboots, the link is reopened and the state query reports the reboot.
 */
public final class Lorvevel1562FotaMgr {
    private static final String TAG = "Airoha1562FotaMgr";
    /** What the current queue is for, and so what its end means. */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_VERSION = 1;
    public static final int ACTION_TRANSFER = 2;
    public static final int ACTION_COMMIT = 3;
    public static final int ACTION_QUERY = 4;

    /** Held while a packet or a timer moves the queue on. */
    public static final Object fotaLock = new Object();
    public static volatile boolean isRunning;
    /** Set while the app waits for the outcome of an update; cleared once it is reported. */
    public static volatile boolean appListenerPending;

    public LorvevelLogger logger;
    public Handler handler;
    public ConnectionFactory engine;
    public Transport scheduler;
    public HostEventDispatcher stateListener;
    public FotaPacketHandler packetHandler;
    public Lorvevel1562ListenerMgr listenerMgr;
    public ListenerManager exListenerMgr;

    public Race1562Stage currentStage;
    public ConcurrentLinkedQueue stageQueue = new ConcurrentLinkedQueue();
    public FotaRole currentRole = FotaRole.AGENT;
    public volatile int action;
    public boolean dualMode;
    public String agentPath;
    public String partnerPath;
    public int batteryThreshold;
    public int retryLimit = 3;
    public boolean mNeedRestartProc;
    public DeviceRole mMainDeviceRole = DeviceRole.UNKNOWN;
    public DualState mDualState = DualState.UNKNOWN;

    private final Object timerLock = new Object();
    private Timer rspTimer;
    private Timer stageTimer;

    /**
     * Starts sending the image(s): at once on a connected link, otherwise once the link opened
     * for it is initialized (HostEventDispatcher finds the queue and starts the response timer,
     * whose expiry runs the first stage).
     */
    public void startTransfer(ConnectParams params, String agentPath, String partnerPath, int batteryThreshold, boolean background, boolean dual) {
        logger.d(TAG, "startTransfer: dual = " + dual + ", background = " + background);
        synchronized (fotaLock) {
            this.agentPath = agentPath;
            this.partnerPath = partnerPath;
            this.batteryThreshold = batteryThreshold;
            this.dualMode = dual;
            Race1562Stage.window = background ? 4 : 1;
            Race1562Stage.completed = false;
            Race1562Stage.images.clear();
            Race1562Stage.erasedBlocks.clear();
            Race1562Stage.eraseTotal = 0;
            Race1562Stage.writeTotal = 0;
            mNeedRestartProc = false;
            mDualState = dual ? DualState.TRANSFERRING : DualState.UNKNOWN;
            appListenerPending = true;
            resetQueue(ACTION_TRANSFER);
            for (byte role : roles()) {
                stageQueue.offer(new Race1562QueryStage(this, role, Race1562QueryStage.BATTERY));
            }
            if (dual) {
                stageQueue.offer(new Race1562QueryStage(this, FotaRole.AGENT.getId(), Race1562QueryStage.AGENT_CHANNEL));
            }
            stageQueue.offer(new Race1562QueryStage(this, FotaRole.AGENT.getId(), Race1562QueryStage.PARTITION));
            stageQueue.offer(new Race1562CommandStage(this, Race1562CommandStage.START));
            Race1562CompareStage compare = new Race1562CompareStage(this);
            Race1562EraseStage erase = new Race1562EraseStage(this);
            Race1562WriteStage write = new Race1562WriteStage(this);
            compare.addSkipStage(Race1562SkipType.All_stages, erase);
            compare.addSkipStage(Race1562SkipType.All_stages, write);
            compare.addSkipStage(Race1562SkipType.Erase_stages, erase);
            stageQueue.offer(compare);
            stageQueue.offer(erase);
            stageQueue.offer(write);
            stageQueue.offer(new Race1562CommandStage(this, Race1562CommandStage.INTEGRITY));
            stageQueue.offer(new Race1562CommandStage(this, Race1562CommandStage.STATE));
        }
        runOnLink(params);
    }

    /** Commits the written image: the device reboots into it once the commit is accepted. */
    public void startCommit(int batteryThreshold) {
        logger.d(TAG, "startCommit: batteryThrd = " + batteryThreshold);
        synchronized (fotaLock) {
            this.batteryThreshold = batteryThreshold;
            appListenerPending = true;
            resetQueue(ACTION_COMMIT);
            for (byte role : roles()) {
                stageQueue.offer(new Race1562QueryStage(this, role, Race1562QueryStage.BATTERY));
            }
            stageQueue.offer(new Race1562CommandStage(this, Race1562CommandStage.COMMIT));
            runNextStage();
        }
    }

    /** Reads the firmware versions (the agent's, and the partner's in a TWS pair). */
    public void getFwVersion(ConnectParams params, boolean dual) {
        logger.d(TAG, "getFwVersion: dual = " + dual);
        synchronized (fotaLock) {
            this.dualMode = dual;
            resetQueue(ACTION_VERSION);
            for (byte role : roles()) {
                stageQueue.offer(new Race1562QueryStage(this, role, Race1562QueryStage.VERSION));
            }
        }
        runOnLink(params);
    }

    /** After (re)connecting: reads the agent's FOTA state. */
    public void queryAfterConnected() {
        logger.d(TAG, "queryAfterConnected");
        synchronized (fotaLock) {
            resetQueue(ACTION_QUERY);
            stageQueue.offer(new Race1562QueryStage(this, FotaRole.AGENT.getId(), Race1562QueryStage.STATE));
            runNextStage();
        }
    }

    /** After (re)connecting during a TWS update: reads both earbuds' FOTA states. */
    public void queryDualStates() {
        logger.d(TAG, "queryDualStates");
        synchronized (fotaLock) {
            resetQueue(ACTION_QUERY);
            stageQueue.offer(new Race1562QueryStage(this, FotaRole.AGENT.getId(), Race1562QueryStage.STATE));
            stageQueue.offer(new Race1562QueryStage(this, FotaRole.PARTNER.getId(), Race1562QueryStage.STATE));
            runNextStage();
        }
    }

    /** Stops the update at the user's request: the device is told (reason 0) and it ends. */
    public void cancel() {
        logger.d(TAG, "cancel");
        synchronized (fotaLock) {
            if (currentStage != null) {
                currentStage.stop();
            }
            boolean wasPending = appListenerPending;
            stopWithError(this, (byte) 0);
            if (wasPending) {
                listenerMgr.notifyError(currentStage == null ? FotaImage.None : currentStage.stageId, FotaPartition.USER_CANCELLED);
            }
            currentStage = null;
        }
    }

    /** Drops what was running when the link went down. */
    public void clearState() {
        logger.d(TAG, "clearState");
        stopRspTimer();
        stopStageTimer();
        synchronized (fotaLock) {
            if (currentStage != null) {
                currentStage.stop();
            }
            currentStage = null;
            stageQueue.clear();
            Race1562Stage.sentCmdCount = 0;
            Race1562Stage.needResend = false;
            isRunning = false;
        }
    }

    /**
     * Ends the update after an error: timers stop, the queue is dropped and the device is sent
     * the cancel command with reason (1 stage error, 2 no answer, 0 user).
     */
    public static void stopWithError(Lorvevel1562FotaMgr mgr, byte reason) {
        mgr.logger.d(TAG, "stopWithError: reason = " + reason);
        mgr.stopRspTimer();
        mgr.stopStageTimer();
        mgr.stageQueue.clear();
        isRunning = false;
        appListenerPending = false;
        Race1562Stage.needResend = false;
        Race1562Stage.sentCmdCount = 0;
        mgr.mDualState = DualState.UNKNOWN;
        if (mgr.scheduler != null && mgr.scheduler.isConnected()) {
            byte[] payload = {0x07, (byte) (mgr.dualMode ? 3 : 1), reason};
            mgr.scheduler.send(new CommandPacket(payload, (byte) 0x5A, Race1562Stage.ID_CANCEL).toBytes());
        }
    }

    /**
     * After an answer that left the stage unfinished: sends the next command(s), or waits for
     * the outstanding answers when nothing is left to send. Only an answer of the stage's own
     * type moves it on.
     */
    public static void sendNextCommand(Lorvevel1562FotaMgr mgr, byte raceType) {
        Race1562Stage stage = mgr.currentStage;
        if (stage.cmdQueue.isEmpty() && !Race1562Stage.needResend) {
            mgr.logger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            mgr.startRspTimer(stage.timeout);
            return;
        }
        if (raceType == stage.respType) {
            mgr.logger.d(TAG, stage.getClass().getSimpleName().concat(": send next cmd"));
            stage.sendNextCmd();
        }
    }

    /** The rest of the queue without the stages the current stage registered for skipType. */
    public ConcurrentLinkedQueue regenStageQueue(Race1562SkipType skipType) {
        LinkedList skip = currentStage.skipQueues.get(skipType);
        ConcurrentLinkedQueue kept = new ConcurrentLinkedQueue();
        while (!stageQueue.isEmpty()) {
            Object stage = stageQueue.poll();
            if (skip != null && skip.contains(stage)) {
                continue;
            }
            kept.add(stage);
        }
        return kept;
    }

    /**
     * Maps the answered commands of the erase and write stages onto 1..99 of the transfer, split
     * in proportion to their command counts; other stages report nothing.
     */
    public void reportProgress(FotaRole role, Race1562Stage stage, int total, int done) {
        if (action != ACTION_TRANSFER || total <= 0) {
            return;
        }
        int all = Race1562Stage.eraseTotal + Race1562Stage.writeTotal;
        float eraseShare = all > 0 ? 98f * Race1562Stage.eraseTotal / all : 0f;
        int progress;
        if (stage instanceof Race1562EraseStage) {
            progress = 1 + (int) (eraseShare * done / total);
        } else if (stage instanceof Race1562WriteStage) {
            progress = 1 + (int) (eraseShare + (98f - eraseShare) * done / total);
        } else {
            return;
        }
        logger.d(TAG, "over-all progress: " + progress + ", " + stage.getClass().getSimpleName());
        listenerMgr.notifyProgress(role, progress);
    }

    /** Starts the next queued stage, or ends the queue. */
    public void runNextStage() {
        synchronized (fotaLock) {
            currentStage = (Race1562Stage) stageQueue.poll();
            if (currentStage != null) {
                isRunning = true;
                Race1562Stage.sentCmdCount = 0;
                currentStage.start();
            } else {
                isRunning = false;
                for (Object l : listenerMgr.listeners.values()) {
                    if (l != null) {
                        ((Lorvevel1562Listener) l).onCompleted();
                    }
                }
            }
        }
    }

    public void startRspTimer(int timeoutMs) {
        synchronized (timerLock) {
            stopRspTimerLocked();
            rspTimer = new Timer("Fota1562Rsp");
            rspTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRspTimeout();
                }
            }, timeoutMs);
        }
    }

    public void stopRspTimer() {
        synchronized (timerLock) {
            stopRspTimerLocked();
        }
    }

    private void stopRspTimerLocked() {
        if (rspTimer != null) {
            rspTimer.cancel();
            rspTimer = null;
        }
    }

    public void startStageTimer(int timeoutMs) {
        synchronized (timerLock) {
            if (stageTimer != null) {
                stageTimer.cancel();
            }
            stageTimer = new Timer("Fota1562Stage");
            stageTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onStageTimeout();
                }
            }, timeoutMs);
        }
    }

    public void stopStageTimer() {
        synchronized (timerLock) {
            if (stageTimer != null) {
                stageTimer.cancel();
                stageTimer = null;
            }
        }
    }

    /**
     * No answer in time: the first stage of a queue that waited for the link starts; a waiting
     * stage sends its unanswered commands again, up to retryLimit times, then the update fails.
     */
    private void onRspTimeout() {
        synchronized (fotaLock) {
            Race1562Stage stage = currentStage;
            if (stage == null) {
                if (!stageQueue.isEmpty()) {
                    runNextStage();
                }
                return;
            }
            if (stage.isStopped || !stage.isWaitingResp) {
                return;
            }
            if (stage.retryCount < retryLimit) {
                logger.d(TAG, "response timeout: retry " + stage.getClass().getSimpleName());
                scheduler.unlockScheduler(Race1562Stage.LOCKER_KEY);
                stage.retry();
                return;
            }
            failCurrentStage(FotaPartition.CMD_RETRY_FAIL);
        }
    }

    private void onStageTimeout() {
        synchronized (fotaLock) {
            if (currentStage != null && currentStage.isWaitingResp && !currentStage.isStopped) {
                logger.d(TAG, "stage timeout: " + currentStage.getClass().getSimpleName());
                failCurrentStage(FotaPartition.CMD_RETRY_FAIL);
            }
        }
    }

    private void failCurrentStage(FotaPartition error) {
        Race1562Stage stage = currentStage;
        stage.errorCode = error;
        stage.handleError();
        listenerMgr.notifyError(stage.stageId, error);
        stopWithError(this, (byte) 2);
        currentStage = null;
    }

    /** Runs the queue on the device's link, opening the link first when it is not connected. */
    private void runOnLink(ConnectParams params) {
        if (engine.isConnected(params.address)) {
            scheduler = engine.getTransport(params.address);
            attach();
            runNextStage();
            return;
        }
        HashMap<String, HostEventDispatcher> listeners = new HashMap<>();
        listeners.put(TAG, stateListener);
        scheduler = engine.connect(params, listeners);
        attach();
    }

    /** Puts the packet and state listeners on the current link. */
    public void attach() {
        if (scheduler != null) {
            scheduler.addPacketListener(TAG, packetHandler);
            scheduler.addStateListener(TAG, stateListener);
        }
    }

    /** Takes the listeners off the link and stops the timers. */
    public void detach() {
        stopRspTimer();
        stopStageTimer();
        if (scheduler != null) {
            scheduler.removePacketListener(TAG);
            scheduler.removeStateListener(TAG);
        }
    }

    private void resetQueue(int action) {
        stopRspTimer();
        stopStageTimer();
        if (currentStage != null) {
            currentStage.stop();
        }
        currentStage = null;
        stageQueue.clear();
        this.action = action;
        Race1562Stage.needResend = false;
        Race1562Stage.sentCmdCount = 0;
        if (scheduler != null) {
            // a run that ended in an error left its commands locked in the scheduler
            scheduler.unlockScheduler(Race1562Stage.LOCKER_KEY);
        }
    }

    private byte[] roles() {
        return dualMode ? new byte[]{FotaRole.AGENT.getId(), FotaRole.PARTNER.getId()} : new byte[]{FotaRole.AGENT.getId()};
    }
}

package app.lorvevel.handler;

import app.packet.Header;
import com.lorvevel.liblogger.LorvevelLogger;
import host.Transport;
import host.TxPacket;
import lorvevel.device.control.PeqCallbackHandler;
import packet.CommandPacket;
import peqdata.PeqDataStore;
import peqdata.PeqUiData;
import peqdata.PeqUiExtData;
import peqstage.PeqStage;
import priority.TxPriority;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The PEQ manager ("LorvevelPeqMgr"): runs a request as a queue of {@link PeqStage}s on the
 * device's transport (packets through {@link FotaPacketHandler} kind 0, link events through
 * {@link HostEventDispatcher} type 0) and reports the request's {@link PeqCommand} as completed or
 * failed, and the preset data it loads, to the PEQ listeners ({@link ListenerManager}).
 * Device NV keys: {@link #baseRegisterId} the PEQ group buffer, {@link #nextRegisterId} its backup,
 * {@link #extendedRegisterId} the running one-based preset index (one byte); a preset's value
 * (its {@link PeqUiExtData}, then its {@link PeqUiData}) is under the NV id its group record names,
 * from {@link #nvIdBase} on (user slots base+28 to base+31).
 */
public final class ChipRegisterConfig {
    public static final String TAG = "LorvevelPeqMgr";
    /** Scheduler locker key of the PEQ packets. */
    public static final String LOCKER_KEY = "LorvevelPEQ";
    /** The request tag of a backup load, which ends in the callback's onLoadBackupPeqSubContent. */
    public static final String LOAD_BACKUP = "LoadBackupPeqSubContent";
    public static final long RESPONSE_TIMEOUT_MS = 5000L;

    public static int baseRegisterId = 62003;
    public static int nextRegisterId = 62004;
    public static int extendedRegisterId = 62048;
    public static int nvIdBase = 0xE500;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final Transport scheduler;
    public final ReentrantLock taskLock = new ReentrantLock();
    public final ReentrantLock requestLock = new ReentrantLock();
    public final PeqDataStore peqData = new PeqDataStore();
    public final ListenerManager listenerMgr;
    public final PeqListener peqListener = new PeqListener();
    /** The partner entry a relayed command goes behind. */
    public final Header partnerHeader = new Header();
    public PeqCallbackHandler callback;
    public PeqCommand currentAction;
    public String requestTag;
    public String chipName;
    public boolean stopWhenFail = true;
    /** The path read by the last get-path stage. */
    public int peqPath;
    private Timer rspTimer;

    public ChipRegisterConfig(Transport transport) {
        this.scheduler = transport;
        ListenerManager listeners = new ListenerManager(0);
        listeners.logger = LorvevelLogger.getInstance();
        listeners.listenerMap = new ConcurrentHashMap<>();
        this.listenerMgr = listeners;
        transport.addPacketListener(TAG, new FotaPacketHandler(this, 0));
        transport.addStateListener(TAG, new HostEventDispatcher(this, 0));
    }

    /** Registers the PEQ callback of a control; it also gets the manager's own failures. */
    public void addListener(String tag, PeqCallbackHandler handler) {
        this.callback = handler;
        this.listenerMgr.listenerMap.put(tag, handler);
    }

    /** Runs the queued stages; an empty queue completes at once. Called with the request lock held. */
    public void startFlow() {
        this.requestTag = this.currentAction == null ? null : this.currentAction.name();
        startQueued();
    }

    private void startQueued() {
        this.taskLock.lock();
        try {
            PeqStage stage = this.peqData.stageQueue.poll();
            this.peqData.currentStage = stage;
            if (stage == null) {
                this.peqListener.onSucceeded(this.requestTag);
            } else {
                stage.start();
            }
        } finally {
            this.taskLock.unlock();
        }
    }

    /** Schedules a stage's command; its answer is awaited for {@link #RESPONSE_TIMEOUT_MS}. */
    public void send(final PeqStage stage, final CommandPacket packet) {
        this.logger.d(TAG, "send " + stage.name);
        stopRspTimer();
        Timer timer = new Timer();
        this.rspTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRespTimeout(stage);
            }
        }, RESPONSE_TIMEOUT_MS);
        this.scheduler.schedule(new TxPacket() {
            @Override
            public TxPriority getPriority() {
                return TxPriority.High;
            }

            @Override
            public byte[] getData() {
                return packet.toBytes();
            }

            @Override
            public String getLockerKey() {
                return LOCKER_KEY;
            }
        });
    }

    public void stopRspTimer() {
        Timer timer = this.rspTimer;
        if (timer != null) {
            timer.cancel();
            this.rspTimer = null;
        }
    }

    private void onRespTimeout(PeqStage stage) {
        this.taskLock.lock();
        try {
            if (this.peqData.currentStage != stage || !stage.isWaitingResp) {
                return;
            }
            this.peqData.stageQueue.clear();
            this.peqData.currentStage = null;
            this.scheduler.unlockScheduler(LOCKER_KEY);
        } finally {
            this.taskLock.unlock();
        }
        this.listenerMgr.notifyPeqResponseTimeout(stage.name);
    }

    /** Re-reads the presets from the group buffer last loaded. */
    public void reloadData() {
        this.peqData.subContents = PeqDataStore.parseSubContents(this.peqData.getNvBuffer());
    }

    /** GetEqSetting: loads the group buffer, its backup and the running index. */
    public void getEqSetting() {
        runLocked(PeqCommand.GetEqSetting, null, () -> {
            this.peqData.stageQueue.offer(new PeqStage.NvRead(this, baseRegisterId) {
                @Override
                protected boolean onValue(byte[] value) {
                    peqData.setNvBuffer(value);
                    return true;
                }
            });
            this.peqData.stageQueue.offer(new PeqStage.NvRead(this, nextRegisterId) {
                @Override
                protected boolean onValue(byte[] value) {
                    peqData.backup = value;
                    return true;
                }
            });
            this.peqData.stageQueue.offer(new PeqStage.NvRead(this, extendedRegisterId) {
                @Override
                protected boolean onValue(byte[] value) {
                    if (value.length < 1) {
                        return false;
                    }
                    peqData.runningIndex = value[0] & 0xFF;
                    return true;
                }
            });
        });
    }

    /** LoadUiData: loads each preset value in turn; listeners get its UI data, then its ext data. */
    public void loadUiData(List<Integer> nvKeys) {
        runLocked(PeqCommand.LoadUiData, null, () -> {
            for (int nvKey : nvKeys) {
                this.peqData.stageQueue.offer(new PeqStage.NvRead(this, nvKey) {
                    @Override
                    protected boolean onValue(byte[] value) {
                        PeqUiExtData ext = PeqUiExtData.parse(value, 0);
                        PeqUiData ui = PeqUiData.parse(value, PeqUiExtData.SIZE);
                        if (ext == null || ui == null) {
                            return false;
                        }
                        listenerMgr.notifyPeqUiData(ui);
                        listenerMgr.notifyPeqUiExtData(ext);
                        return true;
                    }
                });
            }
        });
    }

    /** SetPEQGroupIdx: makes the preset at a one-based index the running one. */
    public void selectIndex(int index) {
        runLocked(PeqCommand.SetPEQGroupIdx, null, () ->
                this.peqData.stageQueue.offer(new peqstage.PeqStageSelectIndex(this, (byte) index)));
    }

    /**
     * UpdateAndSave: applies a preset value now and, with save, stores it under its NV id and makes
     * its index the running one.
     */
    public void updateAndSave(int nvKey, byte[] value, boolean save, int index) {
        runLocked(PeqCommand.UpdateAndSave, null, () -> {
            this.peqData.stageQueue.offer(new PeqStage.RealTimeUpdate(this, value));
            if (save) {
                this.peqData.stageQueue.offer(new PeqStage.NvWrite(this, nvKey, value));
                this.peqData.stageQueue.offer(new peqstage.PeqStageSelectIndex(this, (byte) index));
            }
        });
    }

    /** ReplacePEQSetting: stores a preset value in a user slot; the callback goes on from there. */
    public void replace(int peqNvOffset, byte[] value) {
        runLocked(PeqCommand.ReplacePEQSetting, null, () -> {
            this.peqData.selectNv(peqNvOffset);
            this.peqData.stageQueue.offer(new PeqStage.NvWrite(this, this.peqData.nvKey, value));
        });
    }

    /** Loads the group buffer and its backup, then hands over to onLoadBackupPeqSubContent. */
    public void loadBackup() {
        runLocked(PeqCommand.ResetPEQSetting, LOAD_BACKUP, () -> {
            this.peqData.stageQueue.offer(new PeqStage.NvRead(this, baseRegisterId) {
                @Override
                protected boolean onValue(byte[] value) {
                    peqData.setNvBuffer(value);
                    return true;
                }
            });
            this.peqData.stageQueue.offer(new PeqStage.NvRead(this, nextRegisterId) {
                @Override
                protected boolean onValue(byte[] value) {
                    peqData.backup = value;
                    return true;
                }
            });
        });
    }

    /**
     * Writes ext data back in front of the UI data of the value last loaded, for the user slot
     * (relayed to the partner for the client role). The caller holds the request lock.
     */
    public void updateUiExtData(int peqNvOffset, PeqUiExtData ext, PeqDeviceRole role) {
        this.peqData.selectNv(peqNvOffset);
        byte[] loaded = this.peqData.nvValue;
        byte[] head = ext.toBytes();
        int rest = loaded == null ? 0 : Math.max(0, loaded.length - PeqUiExtData.SIZE);
        byte[] value = new byte[head.length + rest];
        System.arraycopy(head, 0, value, 0, head.length);
        if (rest > 0) {
            System.arraycopy(loaded, PeqUiExtData.SIZE, value, head.length, rest);
        }
        PeqStage stage = new PeqStage.NvWrite(this, this.peqData.nvKey, value);
        stage.isRelay = role == PeqDeviceRole.CLIENT;
        this.peqData.stageQueue.offer(stage);
    }

    private void runLocked(PeqCommand action, String tag, Runnable queue) {
        try {
            if (this.requestLock.tryLock() || this.requestLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                try {
                    this.currentAction = action;
                    this.peqData.clearFlags();
                    queue.run();
                    this.requestTag = tag != null ? tag : action.name();
                    startQueued();
                } finally {
                    this.requestLock.unlock();
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
            this.listenerMgr.notifyActionError(action);
        }
    }

    /** Stops listening to the link and drops what is queued. */
    public void release() {
        stopRspTimer();
        this.peqData.clearFlags();
        this.scheduler.removePacketListener(TAG);
        this.scheduler.removeStateListener(TAG);
    }

    /** Told by the packet handler when the stage queue has run out or a stage has failed. */
    public final class PeqListener {
        public void onSucceeded(String tag) {
            logger.d(TAG, "onSucceeded: " + tag);
            if (LOAD_BACKUP.equals(tag)) {
                if (callback != null) {
                    callback.onLoadBackupPeqSubContent();
                }
                return;
            }
            listenerMgr.notifyActionCompleted(currentAction);
        }

        public void onFailed(String tag) {
            logger.d(TAG, "onFailed: " + tag);
            peqData.stageQueue.clear();
            listenerMgr.notifyActionError(currentAction);
        }
    }
}

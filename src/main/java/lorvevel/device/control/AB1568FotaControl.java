package lorvevel.device.control;

import app.fota.state.FotaStateMachine;
import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import connection.ConnectionFactory;
import fota2.FotaError;
import fota.FotaEvent;
import fota2.FotaManager;
import fota2.FotaManager2;
import image.FotaImage;
import model.DualAction;
import model.SingleAction;
import role.FotaRole;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Firmware update of an AB1568 device (one headset, or both earbuds of a TWS pair) through a
 * FotaManager on the connected device's link. The manager reports through a FotaListener (type 0)
 * and a FotaAppListener; this control turns that into LorvevelFOTAStatusListener calls. Built
 * with a mode (the LE Audio chip families), it also owns the LE Audio FotaStateMachine.
 */
public final class AB1568FotaControl implements LorvevelFOTAControl {
    private static final String TAG = "AB1568FotaControl";
    private static final long INFO_WAIT_MS = 10000L;

    public final LorvevelLogger mLogger = LorvevelLogger.getInstance();
    public final LorvevelSdkManager sdkManager;
    public final LorvevelDevice device;
    public final FotaManager manager;
    public final CopyOnWriteArrayList<LorvevelFOTAStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /** The LE Audio update's state machine; null for a control built without a mode. */
    public FotaStateMachine stateMachine;
    public boolean dual;
    public boolean agentRight;
    public final Object infoLock = new Object();
    public String agentInfo;
    public String partnerInfo;

    public AB1568FotaControl(LorvevelSdkManager sdkManager, DeviceConnector connector) {
        this(sdkManager, connector, new FotaManager());
    }

    private AB1568FotaControl(LorvevelSdkManager sdkManager, DeviceConnector connector, FotaManager m) {
        this.sdkManager = sdkManager;
        this.device = connector.device;
        ConnectionFactory factory = connector.connectionFactory;
        m.logger = this.mLogger;
        m.context = factory.context;
        m.handler = sdkManager.handler;
        m.connectionFactory = factory;
        m.listeners = new ArrayList();
        m.listeners.add(new FotaListener(this, 0));
        m.appListeners = new LinkedList();
        m.appListeners.add(new FotaAppListener(this, 0));
        m.pingLock = new ReentrantLock();
        m.timerLock = new ReentrantLock();
        m.longPacketLock = new ReentrantLock();
        m.stateLock = new ReentrantLock();
        m.stageQueue = new ConcurrentLinkedQueue();
        m.agentSession = new FotaImage();
        m.partnerSession = new FotaImage();
        m.retryDelay = 1000;
        m.maxCmdRetries = 3;
        m.fotaEnabled = true;
        m.flashOperationAllowed = true;
        m.actingDualAction = DualAction.UNKNOWN;
        m.pendingDualAction = SingleAction.UNKNOWN;
        m.connectionListener = new FotaPacketHandler(m, 3);
        m.connectionCallback = new HostEventDispatcher(m, 4);
        if (m instanceof FotaManager2) {
            // LE Audio: the connected earbud is the agent; the partner is the other earbud of its pair.
            ((FotaManager2) m).partnerAddress = FotaManager2.partnerOf(this.device, factory);
            ((FotaManager2) m).connectAgent(this.device.getTargetAddr());
        } else {
            m.connectDevice(this.device.getTargetAddr());
        }
        this.manager = m;
    }

    /**
     * For the LE Audio chip families: the manager is a FotaManager2, driven agent then partner by
     * the LE Audio state machine.
     */
    public AB1568FotaControl(LorvevelSdkManager sdkManager, DeviceConnector connector, int mode) {
        this(sdkManager, connector, new FotaManager2());
        this.stateMachine = new FotaStateMachine(this, mode);
    }

    private void reportStatus(FotaStatus status) {
        sdkManager.fotaStatus = status;
        mLogger.d(TAG, "status = " + status);
        for (LorvevelFOTAStatusListener l : statusListeners) {
            l.onFotaStatusChanged(status);
        }
    }

    // ---- what the manager reports (FotaListener / FotaAppListener type 0) ----

    public void onProgress(int progress, FotaRole role) {
        mLogger.d(TAG, "progress = " + progress + " (" + role + ")");
        for (LorvevelFOTAStatusListener l : statusListeners) {
            l.onFotaProgressChanged(progress);
        }
    }

    public void onFailed(FotaError error) {
        reportStatus(error == FotaError.USER_CANCELED ? FotaStatus.USER_CANCELLED : FotaStatus.STATUS_FAILED);
    }

    // As ListenerManager reports the AB155x / AB1562 update: the image written is STATUS_REBOOT
    // (ready for applyNewFirmware), the committed (rebooted) device STATUS_SUCCEED.
    public void onProgramCompleted() {
        reportStatus(FotaStatus.STATUS_REBOOT);
    }

    public void onCommitted() {
        reportStatus(FotaStatus.STATUS_SUCCEED);
    }

    public void onRoleSwitched() {
        mLogger.d(TAG, "function = onRoleSwitched");
    }

    public void onInterrupted() {
        mLogger.d(TAG, "function = onInterrupted");
    }

    public void onDeviceInfo(byte role, String info) {
        synchronized (infoLock) {
            if (role == FotaRole.AGENT.getId()) {
                agentInfo = info;
            } else {
                partnerInfo = info;
            }
            if (agentInfo != null && (!dual || partnerInfo != null)) {
                infoLock.notifyAll();
            }
        }
    }

    // ---- LorvevelFOTAControl ----

    @Override
    public void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        synchronized (infoLock) {
            dual = target == FotaSettings.FotaTargetEnum.Dual;
            agentInfo = null;
            partnerInfo = null;
            manager.dualMode = dual;
            manager.queryAfterConnected3();
            try {
                infoLock.wait(INFO_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return agentInfo == null ? null : new FotaInfo(agentInfo, partnerInfo);
        }
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        mLogger.d(TAG, "function = startDataTransfer: " + settings.getBinFilePath());
        registerOTAStatusListener(listener);
        dual = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
        manager.dualMode = dual;
        manager.agentSession = new FotaImage(settings.isBackgroundFOTA());
        manager.partnerSession = dual ? new FotaImage(settings.isBackgroundFOTA()) : manager.agentSession;
        manager.batteryThreshold = settings.getBatteryLevelThrd();
        manager.pendingCommitId = settings.getBinFilePath();
        manager.pendingDualAction = SingleAction.UNKNOWN;
        manager.actingDualAction = DualAction.UNKNOWN;
        if (stateMachine != null) {
            // LE Audio: the state machine updates the agent, then the partner on its own link.
            FotaManager2 leManager = (FotaManager2) manager;
            leManager.filePath = settings.getBinFilePath();
            leManager.fotaConfig = manager.agentSession;
            stateMachine.isDualDevice = dual;
            stateMachine.isTwsResume = false;
            reportStatus(FotaStatus.STATUS_STARTED);
            leManager.dispatchEvent(FotaEvent.Initialize);
            return;
        }
        if (dual) {
            // The TWS transfer (DualAction.StartFota) reads both images from these streams.
            try {
                manager.agentInputStream = new FileInputStream(settings.getBinFilePath());
                manager.partnerInputStream = new FileInputStream(settings.getPartnerBinFilePath());
            } catch (IOException e) {
                mLogger.e(e);
                if (manager.agentInputStream != null) {
                    try {
                        manager.agentInputStream.close();
                    } catch (IOException ignored) {
                    }
                    manager.agentInputStream = null;
                }
                // No update started: the states of requestDFUInfo's query start no transfer (A2dpCheckTask).
                manager.pendingCommitId = null;
                onFailed(FotaError.EXCEPTION);
                return;
            }
        }
        reportStatus(FotaStatus.STATUS_STARTED);
        // The states the device reports decide where the update starts (StateTask / notifyDualAction2).
        manager.queryAfterConnected3();
    }

    @Override
    public void stopDataTransfer() {
        manager.cancelFota2(dual);
        if (stateMachine != null) {
            ((FotaManager2) manager).dispatchEvent(FotaEvent.Finish);
        }
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        if (stateMachine != null) {
            // LE Audio: AgentCommitState commits once the partner is programmed.
            manager.batteryThreshold = batteryThreshold;
            return;
        }
        if (dual) {
            manager.startTwsCommit2(batteryThreshold);
        } else {
            // The transfer (StartFota) is over: the states the restarted device reports finish the
            // commit (StateTask kind 1 acts on them only while StartFota is not pending).
            manager.pendingDualAction = SingleAction.UNKNOWN;
            manager.startSingleCommit2(batteryThreshold);
        }
    }

    public void destroy() {
        mLogger.d(TAG, "function = destroy");
        manager.stopPingTimerTask2();
        manager.stopRespTimers();
        manager.stopLongPacketTimer();
        if (manager.device != null) {
            manager.device.removePacketListener("AirohaFotaMgr1568");
            manager.device.removeStateListener("AirohaFotaMgr1568");
        }
        statusListeners.clear();
        if (stateMachine != null) {
            stateMachine.quit();
        }
    }
}

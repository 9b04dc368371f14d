/*
 * Runs the update of a dual-chip device around a RelayFotaManager. init() builds and connects the
 * manager, and registerCallbacks() attaches this control's listeners to it. The on-methods turn
 * the manager's reports into status and progress calls on the registered
 * LorvevelFOTAStatusListeners. requestDFUInfo blocks on syncObject until onDeviceInfo supplies the
 * agent's info or ten seconds pass. startDataTransfer prepares the images, paths and streams under
 * fotaLock and starts the query that the transfer follows; applyNewFirmware then starts the
 * commit.
 */
package lorvevel.device.control;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import fota2.FotaError;
import fota2.RelayFotaManager;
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
 * Firmware update of a dual-chip (relay) AB1568-family device through a RelayFotaManager.
 * LorvevelSdkManager sets the fields, then calls init() and registerCallbacks(). pageCount is the
 * number of images the device takes: 2 for the families whose second chip has its own image
 * (the partner bin file), written by the relay stage.
 */
public final class AB1568RelayFotaControl implements LorvevelFOTAControl {
    private static final String TAG = "AB1568RelayFotaControl";
    /**
     * Listener key under which destroy() removes this control's packet and state listeners from
     * the manager's connection.
     */
    private static final String KEY = "AirohaFotaMgr1568Relay";
    private static final long INFO_WAIT_MS = 10000L;

    public LorvevelLogger logger;
    public ReentrantLock fotaLock;
    /**
     * While true, startDataTransfer turns away a new run even though fotaLock is free; only
     * onFailed and onProgramCompleted clear it.
     */
    public volatile boolean isRunning;
    public int retryCount;
    /**
     * Copied into the manager's fotaEnabled by init(), so it must be set before init; later
     * changes do not reach the manager.
     */
    public boolean isEnabled;
    /**
     * Monitor for the device-info handshake; it must be non-null before requestDFUInfo or
     * onDeviceInfo, since synchronizing on null throws NullPointerException.
     */
    public Object syncObject;
    public int pageCount;
    public FotaAppListener fotaCallback;
    public FotaListener fotaListener;
    public LorvevelSdkManager sdkManager;
    public DeviceConnector connector;
    public LorvevelDevice device;
    public RelayFotaManager manager;
    public boolean agentRight;
    public boolean dual;
    public String agentInfo;
    public String partnerInfo;
    public final CopyOnWriteArrayList<LorvevelFOTAStatusListener> statusListeners = new CopyOnWriteArrayList<>();

    /** Builds the manager on the connector's device. */
    public void init() {
        // The device is read from connector here, so connector, logger and sdkManager must be set
        // before init.
        this.device = connector.device;
        RelayFotaManager m = new RelayFotaManager();
        m.logger = logger;
        m.handler = sdkManager.handler;
        m.context = connector.connectionFactory.context;
        m.connectionFactory = connector.connectionFactory;
        m.stateLock = new ReentrantLock();
        m.respTimerLock = new ReentrantLock();
        m.longPacketLock = new ReentrantLock();
        m.stageQueue = new ConcurrentLinkedQueue();
        m.listeners = new ArrayList();
        m.listenerList = new LinkedList();
        m.agentStatus = new FotaImage();
        m.partnerStatus = new FotaImage();
        m.retryLimit = 3;
        m.retryDelayMs = 1000;
        m.fotaEnabled = isEnabled;
        m.flashOperationAllowed = true;
        m.dualAction = DualAction.UNKNOWN;
        m.dualActionMachine = SingleAction.UNKNOWN;
        m.connectionCallback = new FotaPacketHandler(m, 4);
        m.connectionListener = new HostEventDispatcher(m, 5);
        m.initConnection(device.getTargetAddr());
        // Assigned only after initConnection returns, so manager stays null until init has
        // finished.
        this.manager = m;
    }

    /** Puts this control's listeners on the manager. */
    public void registerCallbacks() {
        // Adds to the lists init() creates, so calling this before init throws
        // NullPointerException; calling it twice adds each listener twice.
        manager.listeners.add(fotaListener);
        manager.listenerList.add(fotaCallback);
    }

    private void reportStatus(FotaStatus status) {
        // The status is stored on the SDK manager before any listener hears it, so a listener
        // reading sdkManager.fotaStatus sees the new value.
        sdkManager.fotaStatus = status;
        logger.d(TAG, "status = " + status);
        for (LorvevelFOTAStatusListener l : statusListeners) {
            l.onFotaStatusChanged(status);
        }
    }

    public void onProgress(int progress, FotaRole role) {
        // The role is dropped: agent and partner progress reach listeners the same way.
        for (LorvevelFOTAStatusListener l : statusListeners) {
            l.onFotaProgressChanged(progress);
        }
    }

    public void onFailed(FotaError error) {
        // Clearing isRunning lets a later startDataTransfer run; USER_CANCELED maps to
        // USER_CANCELLED, every other error to STATUS_FAILED.
        isRunning = false;
        reportStatus(error == FotaError.USER_CANCELED ? FotaStatus.USER_CANCELLED : FotaStatus.STATUS_FAILED);
    }

    // As AB1568FotaControl: the image written is STATUS_REBOOT (ready for applyNewFirmware), the
    // committed (restarted) device STATUS_SUCCEED.
    public void onProgramCompleted() {
        isRunning = false;
        reportStatus(FotaStatus.STATUS_REBOOT);
    }

    public void onCommitted() {
        reportStatus(FotaStatus.STATUS_SUCCEED);
    }

    public void onRoleSwitched() {
        logger.d(TAG, "function = onRoleSwitched");
    }

    public void onInterrupted() {
        logger.d(TAG, "function = onInterrupted");
    }

    public void onDeviceInfo(byte role, String info) {
        synchronized (syncObject) {
            if (role == FotaRole.AGENT.getId()) {
                agentInfo = info;
            } else {
                partnerInfo = info;
            }
            // The relay manager asks the agent chip's version only (queryAfterConnected4), also for a
            // dual update: the agent's info is the device's.
            if (agentInfo != null) {
                syncObject.notifyAll();
            }
        }
    }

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
        synchronized (syncObject) {
            dual = target == FotaSettings.FotaTargetEnum.Dual;
            // Clearing both before the query keeps an answer from an earlier query from being
            // returned for this one.
            agentInfo = null;
            partnerInfo = null;
            manager.dualMode = dual;
            manager.queryAfterConnected4();
            try {
                // wait releases syncObject so onDeviceInfo can take it and notify; it returns on
                // that notify or after INFO_WAIT_MS, 10000 ms.
                syncObject.wait(INFO_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A timeout without agent info gives null; partnerInfo may still be null in the
            // returned FotaInfo, since the agent's answer alone ends the wait.
            return agentInfo == null ? null : new FotaInfo(agentInfo, partnerInfo);
        }
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        // The listener is registered even when the call then returns because a run is in progress.
        registerOTAStatusListener(listener);
        // tryLock does not block: a second caller during setup returns at once instead of waiting.
        if (!fotaLock.tryLock()) {
            logger.d(TAG, "state = FOTA is running");
            return;
        }
        try {
            if (isRunning) {
                logger.d(TAG, "state = FOTA is running");
                return;
            }
            dual = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
            manager.dualMode = dual;
            manager.batteryThrd = settings.getBatteryLevelThrd();
            manager.agentStatus = new FotaImage(settings.isBackgroundFOTA());
            manager.partnerStatus = new FotaImage(settings.isBackgroundFOTA());
            // As AB1568FotaControl: a stopped run leaves its StartFota acting, which would make this one's ignored.
            manager.dualAction = DualAction.UNKNOWN;
            manager.dualActionMachine = SingleAction.UNKNOWN;
            // For example, pageCount 1 gives setFilePaths(bin, null), while pageCount 2 passes the
            // partner bin path as well.
            manager.setFilePaths(settings.getBinFilePath(), pageCount == 2 ? settings.getPartnerBinFilePath() : null);
            // Both streams are opened for a dual target or a two-image device; a single target on
            // a one-image device opens none here.
            if (dual || pageCount == 2) {
                manager.inputStream = new FileInputStream(settings.getBinFilePath());
                try {
                    manager.relayStream = new FileInputStream(settings.getPartnerBinFilePath());
                } catch (IOException e) {
                    // The agent stream is closed before rethrowing, so a failed partner open
                    // leaves no open agent file; the catch below then reports the failure.
                    manager.inputStream.close();
                    throw e;
                }
            }
            // Set only after the streams opened, so a failed setup leaves isRunning false.
            isRunning = true;
            reportStatus(FotaStatus.STATUS_STARTED);
            manager.queryAfterConnected4();
        } catch (IOException | IllegalArgumentException e) {
            logger.e(e);
            // No update started: the states of requestDFUInfo's query start no transfer (A2dpCheckTask).
            manager.pendingFilePath = null;
            // The finally below releases fotaLock on every path, the early returns included.
            onFailed(FotaError.EXCEPTION);
        } finally {
            fotaLock.unlock();
        }
    }

    @Override
    public void stopDataTransfer() {
        manager.cancelFota(dual);
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        // dual holds the target from the last requestDFUInfo or startDataTransfer, so the commit
        // follows whichever of them ran last.
        if (dual) {
            manager.startTwsCommit3(batteryThreshold);
        } else {
            // The transfer (StartFota) is over: the restarted device's states finish the commit.
            manager.dualActionMachine = SingleAction.UNKNOWN;
            manager.startSingleCommit3(batteryThreshold);
        }
    }

    public void destroy() {
        // Stops the manager's ping, response and long-packet timers, then detaches the KEY
        // listeners when the manager has a connection.
        manager.stopPingTimer();
        manager.cancelRespTimers();
        manager.stopLongPacketTimer();
        if (manager.connection != null) {
            manager.connection.removePacketListener(KEY);
            manager.connection.removeStateListener(KEY);
        }
        statusListeners.clear();
    }
}

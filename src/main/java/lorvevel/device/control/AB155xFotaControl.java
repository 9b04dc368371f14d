/*
 * Drives the firmware update of one connected device through a RaceFotaManager that the
 * constructor builds and wires up. requestDFUInfo blocks on flowLock until the version answer is
 * stored and flowLock notified, or until 10 s pass. startDataTransfer resets the per-update
 * fields, fills the manager's image paths and battery threshold, and starts the transfer;
 * applyNewFirmware starts the commit and stopDataTransfer cancels. Listeners registered here hear
 * progress and status through the static reportProgress and reportStatus. destroy stops the
 * manager's timers and takes its listeners off the link.
 */
package lorvevel.device.control;

import android.content.Context;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;
import app.player.ProgressRange;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import connection.ConnectionFactory;
import fota.ListenerEntry;
import fota.ListenerMgr;
import fota.RaceFotaManager;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;
import params.FotaParams;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Firmware update of an AB155x device (one headset, or both earbuds of a TWS pair) over RACE,
 * through a RaceFotaManager on the connected device's link. Progress and status reach the
 * registered status listeners through the manager's listener manager (type 1).
 */
public final class AB155xFotaControl implements LorvevelFOTAControl {
    private static final String TAG = "AB155xFotaControl";
    /**
     * Key of the packet listener on the link and of the manager's own ListenerEntry.
     * STATE_LISTENER keys the state listener, and TAG keys this control's entries in the manager's
     * maps.
     */
    private static final String PACKET_LISTENER = "LorvevelRaceFotaMgr";
    private static final String STATE_LISTENER = "LorvevelFotaMgrEx";
    /** How long requestDFUInfo waits for the versions. */
    private static final long INFO_WAIT_MS = 10000L;

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final LorvevelSdkManager deviceRequest;
    public final LorvevelDevice device;
    public final RaceFotaManager manager;
    public final CopyOnWriteArrayList<LorvevelFOTAStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /** The listener given to the running update. */
    public LorvevelFOTAStatusListener listener;
    /**
     * Reset to 0 by each startDataTransfer.
     */
    public int progress;
    /** Set when the two earbuds are updated one after the other (progress split in halves). */
    public boolean twsFota;
    public boolean agentDone;
    /**
     * volatile, so a write on one thread is seen by reads on other threads without a lock; cleared
     * by each startDataTransfer.
     */
    public volatile boolean done;

    // requestDFUInfo: versions as they arrive, woken through flowLock
    public final Object flowLock = new Object();
    /**
     * Taken from the target by requestDFUInfo and startDataTransfer; requestDFUInfo copies it to
     * the manager's dualFota before the version query.
     */
    public boolean dual;
    public boolean partnerIsFirst;
    public String agentInfo;
    public String partnerInfo;
    /**
     * What requestDFUInfo returns; null when no answer came before the wait ended.
     */
    public FotaInfo fotaInfo;

    public AB155xFotaControl(LorvevelSdkManager deviceRequest, DeviceConnector connector) {
        this.deviceRequest = deviceRequest;
        this.device = connector.device;
        ConnectionFactory factory = connector.connectionFactory;
        RaceFotaManager m = new RaceFotaManager();
        m.context = factory.context;
        m.handler = deviceRequest.handler;
        m.logger = this.logger;
        m.engine = factory;
        // The transport for the target address. When it is null, attach skips it, and
        // startDataTransfer calls attach again after start2.
        m.transport = factory.getTransport(this.device.getTargetAddr());
        m.resetQueue();
        m.retryLimit = 3;
        m.rspTimeout = 5000;
        m.timerLock = new ReentrantLock();
        m.queueLock = new ReentrantLock();
        m.longPacketLock = new ReentrantLock();
        m.progressRange = new ProgressRange(0, 0);
        m.fotaParams = new FotaParams();
        m.callback = new ListenerMgr(0);
        m.callback.listeners = new ConcurrentHashMap();
        m.callback.logger = this.logger;
        m.fotaControl = new ListenerManager(1);
        m.fotaControl.listenerMap = new ConcurrentHashMap();
        m.fotaControl.logger = this.logger;
        // This control's FotaAgentWrapper is the only entry of the type-1 listener manager at
        // construction, keyed by TAG.
        m.fotaControl.listenerMap.put(TAG, new FotaAgentWrapper(this));
        m.progressListener = new HostEventDispatcher(m, 1);
        m.putListener(TAG, new ListenerEntry(this, 1));
        m.putListener(PACKET_LISTENER, new ListenerEntry(m, 0));
        this.manager = m;
        // attach reads this.manager, so it runs only after that field is set.
        attach();
    }

    /** Puts the manager's packet and state listeners on its current link. */
    private void attach() {
        if (manager.transport != null) {
            manager.transport.addPacketListener(PACKET_LISTENER, new FotaPacketHandler(manager, 1));
            manager.transport.addStateListener(STATE_LISTENER, manager.progressListener);
        }
    }

    /**
     * Static and taking the control, so code that holds the control can report through it.
     * statusListeners is copy-on-write, so a listener may register or unregister during the loop
     * without a ConcurrentModificationException.
     */
    public static void reportProgress(AB155xFotaControl fc, int progress) {
        fc.logger.d(TAG, "progress = " + progress);
        for (LorvevelFOTAStatusListener l : fc.statusListeners) {
            l.onFotaProgressChanged(progress);
        }
    }

    public static void reportStatus(AB155xFotaControl fc, FotaStatus status) {
        fc.logger.d(TAG, "status = " + status);
        for (LorvevelFOTAStatusListener l : fc.statusListeners) {
            l.onFotaStatusChanged(status);
        }
    }

    @Override
    public void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        // A null listener and one already registered are ignored.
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
        logger.d(TAG, "function = requestDFUInfo: " + target);
        // The whole query holds flowLock, so overlapping calls run one after another; wait
        // releases the lock so the answer can be stored and notified meanwhile.
        synchronized (flowLock) {
            dual = target == FotaSettings.FotaTargetEnum.Dual;
            // Clearing the previous answers makes a query that times out return null rather than
            // stale info.
            agentInfo = null;
            partnerInfo = null;
            fotaInfo = null;
            manager.dualFota = dual;
            // The answer arrives later and must set fotaInfo and notify flowLock while holding it;
            // otherwise the wait below runs for the full INFO_WAIT_MS.
            manager.getFwVersion();
            try {
                flowLock.wait(INFO_WAIT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; whatever fotaInfo holds is still
                // returned.
                Thread.currentThread().interrupt();
            }
            // A single device's info comes with the agent's answer while the partner's query is still
            // on the link; it is let finish so an update started next does not share the link with it.
            FotaInfo info = fotaInfo;
            // At most 150 waits of 20 ms, about 3 s in all, while the manager still has a current
            // stage; a null info skips the loop.
            for (int i = 0; info != null && manager.currentStage != null && i < 150; i++) {
                try {
                    flowLock.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Puts back the info taken before the loop, since fotaInfo can change while wait has
            // released the lock.
            fotaInfo = info;
            logger.d(TAG, "state = DFU info " + (fotaInfo == null ? "missing" : fotaInfo.getFwVersion()));
            return fotaInfo;
        }
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        logger.d(TAG, "function = startDataTransfer: " + settings.getBinFilePath());
        // The listener passed in is registered too, so it hears the STARTED status below and the
        // later progress.
        registerOTAStatusListener(listener);
        this.listener = listener;
        boolean dualFota = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
        this.dual = dualFota;
        this.progress = 0;
        this.agentDone = false;
        this.done = false;
        manager.agentPath = settings.getBinFilePath();
        // Only a dual update carries the partner image; a single update clears any path left from
        // an earlier one.
        manager.partnerPath = dualFota ? settings.getPartnerBinFilePath() : null;
        manager.fotaParams.batteryThreshold = settings.getBatteryLevelThrd();
        // Stores STATUS_STARTED on the SDK manager and tells the listeners before any link work
        // starts.
        AB155xFotaControl.reportStatus(this, deviceRequest.fotaStatus = FotaStatus.STATUS_STARTED);
        String address = device.getTargetAddr();
        ConnectParams params;
        // PROTOCOL_BLE and PROTOCOL_LEA devices get a BleLink; any other protocol gets a
        // ClassicLink.
        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            params = new BleLink(address);
        } else {
            params = new ClassicLink(address);
        }
        // Read before start2, which may open the link; a link opened there has no listeners yet,
        // so attach follows it.
        boolean wasConnected = manager.engine.isConnected(address);
        manager.start2(params, settings.getBatteryLevelThrd(), settings.isBackgroundFOTA(), dualFota);
        if (!wasConnected) {
            attach();
        }
    }

    @Override
    public void stopDataTransfer() {
        logger.d(TAG, "function = stopDataTransfer");
        manager.cancel();
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        logger.d(TAG, "function = applyNewFirmware: " + batteryThreshold);
        // armed until the link comes back after the device's reboot
        manager.commitArmed = true;
        manager.startCommit(batteryThreshold);
    }

    /**
     * Timers stop first, then the link listeners are removed. Clearing statusListeners means
     * reportProgress and reportStatus reach no one afterwards.
     */
    public void destroy() {
        logger.d(TAG, "function = destroy");
        manager.stopPingTimerTask();
        manager.stopRspRelatedTimer();
        if (manager.transport != null) {
            manager.transport.removePacketListener(PACKET_LISTENER);
            manager.transport.removeStateListener(STATE_LISTENER);
        }
        statusListeners.clear();
    }
}

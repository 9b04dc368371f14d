package lorvevel.device.control;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import connection.ConnectionFactory;
import fota1562.Lorvevel1562FotaMgr;
import fota1562.Lorvevel1562Listener;
import fota1562.Lorvevel1562ListenerMgr;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Firmware update of an AB1562 device (one headset, or both earbuds of a TWS pair) through a
 * Lorvevel1562FotaMgr on the connected device's link. Progress and status reach the registered
 * status listeners through the manager's extension listener manager (a ListenerManager holding
 * this control's FotaPartnerWrapper), which maps progress for TWS updates and reports transfer
 * complete, reboot and errors.
 */
public final class AB1562FotaControl implements LorvevelFOTAControl {
    private static final String TAG = "AB1562FotaControl";
    /** How long requestDFUInfo waits for the versions. */
    private static final long INFO_WAIT_MS = 10000L;

    /** The FOTA state code the device last reported, in a single update. */
    public static final class SingleState {
        public String code = "";
    }

    /** The FOTA state codes of both earbuds, in a TWS update. */
    public static final class DualStates {
        public String agentCode = "";
        public String partnerCode = "";
    }

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final LorvevelSdkManager deviceRequest;
    public final LorvevelDevice device;
    public final Lorvevel1562FotaMgr manager;
    public final CopyOnWriteArrayList<LorvevelFOTAStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    public FotaSettings fotaSettings;
    public int progress;
    /** Set for a TWS (dual) update. */
    public boolean twsFota;
    /** Set when the versions read show a partner earbud. */
    public boolean hasPartner;
    /** Set once the commit of a TWS update was started. */
    public boolean commitDone;
    /** Set while a TWS update commits (the second half of its progress). */
    public boolean secondStage;
    /** Which side the agent is, from the device. */
    public boolean isRightSide;
    public final SingleState singleState = new SingleState();
    public final DualStates dualState = new DualStates();

    // requestDFUInfo: versions as they arrive, woken through flowLock
    public final Object flowLock = new Object();
    public String agentInfo;
    public String partnerInfo;
    public FotaInfo fotaInfo;

    public AB1562FotaControl(LorvevelSdkManager deviceRequest, DeviceConnector connector) {
        this.deviceRequest = deviceRequest;
        this.device = connector.device;
        ConnectionFactory factory = connector.connectionFactory;
        Lorvevel1562FotaMgr m = new Lorvevel1562FotaMgr();
        m.logger = this.logger;
        m.handler = deviceRequest.handler;
        m.engine = factory;
        m.scheduler = factory.getTransport(this.device.getTargetAddr());
        m.listenerMgr = new Lorvevel1562ListenerMgr(this.logger);
        m.exListenerMgr = new ListenerManager(2);
        m.exListenerMgr.listenerMap = new ConcurrentHashMap();
        m.exListenerMgr.logger = this.logger;
        m.exListenerMgr.listenerMap.put(TAG, new FotaPartnerWrapper(this));
        m.listenerMgr.listeners.put(TAG, new Lorvevel1562Listener(m));
        m.stateListener = new HostEventDispatcher(m, 3);
        m.packetHandler = new FotaPacketHandler(m, 2);
        this.manager = m;
        m.attach();
    }

    public static void reportProgress(AB1562FotaControl fc, int progress) {
        fc.logger.d(TAG, "progress = " + progress);
        for (LorvevelFOTAStatusListener l : fc.statusListeners) {
            l.onFotaProgressChanged(progress);
        }
    }

    public static void reportStatus(AB1562FotaControl fc, FotaStatus status) {
        fc.logger.d(TAG, "status = " + status);
        for (LorvevelFOTAStatusListener l : fc.statusListeners) {
            l.onFotaStatusChanged(status);
        }
    }

    private ConnectParams linkParams() {
        String address = device.getTargetAddr();
        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            return new BleLink(address);
        }
        return new ClassicLink(address);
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
        logger.d(TAG, "function = requestDFUInfo: " + target);
        synchronized (flowLock) {
            agentInfo = null;
            partnerInfo = null;
            fotaInfo = null;
            manager.getFwVersion(linkParams(), target == FotaSettings.FotaTargetEnum.Dual);
            try {
                flowLock.wait(INFO_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            logger.d(TAG, "state = DFU info " + (fotaInfo == null ? "missing" : fotaInfo.getFwVersion()));
            return fotaInfo;
        }
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        logger.d(TAG, "function = startDataTransfer: " + settings.getBinFilePath());
        registerOTAStatusListener(listener);
        this.fotaSettings = settings;
        this.twsFota = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
        this.progress = 0;
        this.commitDone = false;
        this.secondStage = false;
        this.singleState.code = "";
        this.dualState.agentCode = "";
        this.dualState.partnerCode = "";
        // the FOTA session runs until the reboot, a failure or a cancel ends it
        deviceRequest.isSessionReady = true;
        AB1562FotaControl.reportStatus(this, deviceRequest.fotaStatus = FotaStatus.STATUS_STARTED);
        // a TWS target without a partner earbud is updated as a single device
        boolean dual = twsFota && hasPartner;
        manager.startTransfer(linkParams(), settings.getBinFilePath(), dual ? settings.getPartnerBinFilePath() : null,
                settings.getBatteryLevelThrd(), settings.isBackgroundFOTA(), dual);
    }

    @Override
    public void stopDataTransfer() {
        logger.d(TAG, "function = stopDataTransfer");
        manager.cancel();
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        logger.d(TAG, "function = applyNewFirmware: " + batteryThreshold);
        if (twsFota && commitDone) {
            // a TWS update's commit went out already (the control's own, when the transfer ended)
            return;
        }
        this.commitDone = true;
        this.secondStage = twsFota;
        manager.startCommit(batteryThreshold);
    }

    public void destroy() {
        logger.d(TAG, "function = destroy");
        manager.detach();
        statusListeners.clear();
    }
}

package mmi;

import android.os.Handler;

import app.lorvevel.handler.ListenerManager;
import app.packet.Header;
import callback.AncCallbacks;
import com.lorvevel.liblogger.LorvevelLogger;
import host.Transport;
import lorvevel.device.control.MmiFlowWrapper;
import role.FotaRole;
import stage.ByteStage;
import stage.FeatureStage;
import stage.KeyMapStage;
import stage.MmiStage;
import stage.RoleStage;
import stage.SimpleStage;
import stage.SpecialParamStage;
import stage.StageBasic;
import stage.StageSetValue;
import stage.ThreeByteStage;
import util.ByteUtil;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The AB1562 MMI stage queue (MmiManager mode 0's twin): AB1562DeviceControl fills its fields,
 * offers stages to queue and starts the head with runQueueNow / runQueueLater. One stage is
 * current at a time; FotaPacketHandler kind 7 hands it its answer and starts the next one, and
 * answers reach the control through listenerMgr (ListenerManager type 5, MmiFlowWrapper).
 * HostEventDispatcher kind 8 resets the queue when the link comes up or goes down.
 */
public final class DeviceShareMgr implements AncCallbacks {
    public LorvevelLogger logger;
    public Transport transport;
    public Handler handler;
    public ListenerManager listenerMgr;
    /** The agent's partner entry from the last partner query (3328); null without a partner. */
    public Header partner;
    /** How long a started stage waits for its answer, in ms (the packet handler sets 2000 after a stop). */
    public int timeoutMs;
    /** Set by the device control once its listeners are registered. */
    public boolean ready;
    public ConcurrentLinkedQueue queue;
    /** Guards the response timer. */
    public Object syncLock;
    public MmiStage currentStage;
    /** Whether a stage that fails after its retries stops the whole queue. */
    public boolean stopWhenFail;
    public Timer rspTimer;

    /**
     * Starts the head of the queue when no stage is current; otherwise the queued stages wait
     * for the packet handler to start them one by one.
     */
    public void runQueueNow() {
        synchronized (this.queue) {
            if (this.currentStage != null) {
                this.logger.d("LorvevelMmiMgr", "mCurrentStage is " + this.currentStage.stageName);
                return;
            }
            MmiStage stage = (MmiStage) this.queue.poll();
            this.currentStage = stage;
            if (stage != null) {
                stage.start();
            }
        }
    }

    /** runQueueNow on the session's handler thread (at once when there is no handler). */
    public void runQueueLater() {
        Handler handler = this.handler;
        if (handler == null) {
            runQueueNow();
            return;
        }
        handler.post(this::runQueueNow);
    }

    private void enqueue(MmiStage stage) {
        this.queue.offer(stage);
        runQueueNow();
    }

    /** (Re)starts the response timer of the current stage. */
    public void startRspTimer() {
        synchronized (this.syncLock) {
            if (this.rspTimer != null) {
                this.rspTimer.cancel();
            }
            this.rspTimer = new Timer();
            this.rspTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRspTimeout();
                }
            }, this.timeoutMs);
        }
    }

    /**
     * Leaves the link: the response timer stops, the queued stages are dropped, the scheduler slot
     * is freed and the state and packet listeners registered under "LorvevelMmiMgr" are removed.
     */
    public void destroy() {
        this.logger.d("LorvevelMmiMgr", "destroy()");
        try {
            this.stopRspTimer();
            synchronized (this.queue) {
                this.queue.clear();
                this.currentStage = null;
            }
            if (this.transport != null) {
                this.transport.unlockScheduler(MmiStage.LOCKER_KEY);
                this.transport.removeStateListener("LorvevelMmiMgr");
                this.transport.removePacketListener("LorvevelMmiMgr");
            }
            this.listenerMgr.listenerMap.clear();
        } catch (Exception e) {
            this.logger.e(e);
        }
    }

    public void stopRspTimer() {
        synchronized (this.syncLock) {
            if (this.rspTimer != null) {
                this.rspTimer.cancel();
                this.rspTimer = null;
            }
        }
    }

    /**
     * The current stage got no answer in time: its flow is given up, so the stages queued behind
     * it are dropped, the scheduler slot is freed and the listeners hear of the timeout.
     */
    void onRspTimeout() {
        synchronized (this.queue) {
            MmiStage stage = this.currentStage;
            if (stage == null || !stage.isWaitingResp) {
                return;
            }
            this.logger.d("LorvevelMmiMgr", "response timeout: " + stage.stageName);
            this.currentStage = null;
            this.queue.clear();
        }
        this.transport.unlockScheduler(MmiStage.LOCKER_KEY);
        this.listenerMgr.notifyResponseTimeout();
    }

    /** The agent's audio channel (3284): the answer tells whether the agent is the right bud. */
    public void reset() {
        StageBasic stage = new StageBasic(this, 2);
        stage.raceId = 3284;
        stage.raceType = 91;
        enqueue(stage);
    }

    /**
     * Reads the default name (-3582) and the user name (-3581) of role; a role other than
     * PARTNER reads the agent's, a role other than AGENT the partner's through the agent.
     */
    public void selectRole(FotaRole role) {
        if (role != FotaRole.PARTNER) {
            SimpleStage first = new SimpleStage(this, 0);
            first.value = -3582;
            first.raceId = 2560;
            first.raceType = 91;
            this.queue.offer(first);
            SimpleStage second = new SimpleStage(this, 2);
            second.value = -3581;
            second.raceId = 2560;
            second.raceType = 91;
            this.queue.offer(second);
        }
        if (role != FotaRole.AGENT) {
            SimpleStage first = new SimpleStage(this, 1);
            first.value = -3582;
            first.raceId = 3329;
            first.raceType = 93;
            first.relayRaceId = 2560;
            first.relayRaceType = 91;
            first.isRelay = true;
            this.queue.offer(first);
            SimpleStage second = new SimpleStage(this, 3);
            second.value = -3581;
            second.raceId = 3329;
            second.raceType = 93;
            second.relayRaceId = 2560;
            second.relayRaceType = 91;
            second.isRelay = true;
            this.queue.offer(second);
        }
        runQueueNow();
    }

    /** The firmware version of role (7175), the role id as the one value byte. */
    public void prepareRole(FotaRole role) {
        ByteStage stage = new ByteStage(this, 1);
        stage.stageName = "00_GetFwVersion";
        stage.raceId = 7175;
        stage.raceType = 93;
        stage.value = role.getId();
        enqueue(stage);
    }

    /** The product record (VID, PID; NV 62720) of role; its answer completes the device info. */
    public void finishRole(FotaRole role) {
        if (role != FotaRole.PARTNER) {
            RoleStage stage = new RoleStage(this, 0);
            stage.nvKey = 62720;
            stage.role = FotaRole.AGENT;
            this.queue.offer(stage);
        }
        if (role != FotaRole.AGENT) {
            RoleStage stage = new RoleStage(this, 1);
            stage.nvKey = 62720;
            stage.raceId = 3329;
            stage.raceType = 93;
            stage.relayRaceId = 2560;
            stage.relayRaceType = 91;
            stage.isRelay = true;
            stage.role = FotaRole.PARTNER;
            this.queue.offer(stage);
        }
        runQueueNow();
    }

    /** The battery of the role in value (3286, sent as type 93, answered as type 91). */
    public void requestBatteryInfo(byte value) {
        ByteStage stage = new ByteStage(this, 4);
        stage.raceId = 3286;
        stage.raceType = 93;
        stage.expectedRespType = 91;
        stage.value = value;
        enqueue(stage);
    }

    /** Smart switch on or off (feature 4353). */
    public void setSmartSwitch(boolean enabled) {
        FeatureStage stage = new FeatureStage(this, 0);
        stage.enabled = enabled;
        stage.raceId = 4353;
        stage.raceType = 91;
        enqueue(stage);
    }

    /** Touch on or off (NV TOUCH, 2561). */
    public void setTouch(boolean enabled) {
        StageSetValue stage = new StageSetValue(this, 3);
        stage.stageName = "MmiStage_SetTouchOnOff";
        stage.value = (byte) (enabled ? 1 : 0);
        stage.raceId = 2561;
        stage.raceType = 91;
        stage.checkResponse = true;
        enqueue(stage);
    }

    /** Sets the ANC filter and its mode (3590); no sync byte on this chip. */
    public void setAncFilter(byte filter, byte mode) {
        ThreeByteStage stage = new ThreeByteStage(this);
        stage.firstFlag = true;
        stage.secondFlag = true;
        stage.firstByte = filter;
        stage.secondByte = mode;
        stage.raceId = 3590;
        stage.raceType = 91;
        enqueue(stage);
    }

    /** Sets the ANC / pass-through gain in hundredths (3590). */
    public void setGainValue(short gain) {
        SpecialParamStage stage = new SpecialParamStage(this);
        stage.value = gain;
        stage.raceId = 3590;
        stage.raceType = 91;
        enqueue(stage);
    }

    /**
     * Writes GestureStore.pendingGestures as the key map and peer key map of the agent, reloads
     * the key map NV (-3353), and with a partner does the same on the partner through the agent.
     */
    public void notifyPartnerState(boolean relay) {
        MmiStage keyMap = new KeyMapStage(this, 9);
        keyMap.stageName = "MmiStageSetKeyMap";
        keyMap.raceId = 2561;
        keyMap.raceType = 91;
        this.queue.offer(keyMap);
        MmiStage peerKeyMap = new KeyMapStage(this, 11);
        peerKeyMap.stageName = "MmiStageSetPeerKeyMap";
        peerKeyMap.raceId = 2561;
        peerKeyMap.raceType = 91;
        this.queue.offer(peerKeyMap);
        this.queue.offer(new SimpleStage(this, (short) -3353, 4));
        if (relay) {
            MmiStage relayKeyMap = new KeyMapStage(this, 10);
            relayKeyMap.stageName = "MmiStageSetKeyMapRelay";
            relayKeyMap.raceId = 3329;
            relayKeyMap.raceType = 93;
            relayKeyMap.relayRaceId = 2561;
            relayKeyMap.relayRaceType = 91;
            relayKeyMap.isRelay = true;
            this.queue.offer(relayKeyMap);
            MmiStage relayPeerKeyMap = new KeyMapStage(this, 12);
            relayPeerKeyMap.stageName = "MmiStageSetPeerKeyMapRelay";
            relayPeerKeyMap.raceId = 3329;
            relayPeerKeyMap.raceType = 93;
            relayPeerKeyMap.relayRaceId = 2561;
            relayPeerKeyMap.relayRaceType = 91;
            relayPeerKeyMap.isRelay = true;
            this.queue.offer(relayPeerKeyMap);
            this.queue.offer(new SimpleStage(this, (short) -3353, 5));
        }
        runQueueNow();
    }

    /**
     * Device notifications (type 93) that need no stage: a partner change (3328, the agent's
     * entries as in the partner query) and a status update (2305, module id in bytes 6..7, status
     * in byte 8: module 1 the ANC filter and gain, module 6 the smart switch). Returns whether the
     * packet was one of them.
     */
    public static boolean handleNotify(DeviceShareMgr manager, int raceId, byte[] packet) {
        if (packet.length < 6 || packet[1] != 93) {
            return false;
        }
        if (raceId == 3328) {
            Header found = StageBasic.findPartner(packet, 6);
            manager.logger.d("LorvevelMmiMgr", found == null ? "partner not existing" : "partner found");
            manager.partner = found;
            manager.listenerMgr.notifyPartnerExisting(found != null);
            return true;
        }
        if (raceId == 2305 && packet.length >= 10 && packet[8] == 0) {
            int moduleId = ByteUtil.bytesToInt(packet[7], packet[6]);
            manager.logger.d("LorvevelMmiMgr", "notifyUpdateDeviceStatus: module id = " + moduleId);
            if (moduleId == KeyMapStage.MODULE_ANC && packet.length >= 12) {
                short gain = (short) ((packet[10] & 0xFF) | ((packet[11] & 0xFF) << 8));
                manager.listenerMgr.notifyAncStatus(packet[9], gain);
                return true;
            }
            if (moduleId == KeyMapStage.MODULE_TOUCH) {
                manager.listenerMgr.notifyGameModeState(packet[9] != 0);
                return true;
            }
        }
        return false;
    }

    /**
     * A packet that no stage waits for: a type-93 one is pushed to the control's global
     * listeners as an unknown notification (a copy of the whole packet).
     */
    public static void dispatchUnsolicited(DeviceShareMgr manager, int raceId, byte[] packet) {
        if (packet.length < 2 || packet[1] != 93) {
            return;
        }
        manager.logger.d("LorvevelMmiMgr", "Get unknown notify from device: raceId = " + raceId);
        byte[] copy = packet.clone();
        for (MmiFlowWrapper wrapper : (Collection<MmiFlowWrapper>) manager.listenerMgr.listenerMap.values()) {
            if (wrapper != null) {
                wrapper.onUnknownNotify(copy);
            }
        }
    }
}

package fota2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothLeAudio;
import android.os.Handler;
import android.os.Message;

import app.fota.StateTask;
import app.fota.state.FotaStateMachine;

import com.lorvevel.sdk.api.device.LorvevelDevice;

import commit.CommandStage;

import connection.ConnectionFactory;

import fota.FotaEvent;

import host.HostStateListener;
import host.Transport;

import image.FotaImage;

import logging.LogUtil;

import model.SingleAction;

import app.fota2.QueryStage;

import role.FotaRole;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The LE Audio update of an earbud pair: each earbud has its own link, the agent's (deviceAddress)
 * and the partner's (partnerLink, opened by ConnectLeaPartnerState). The work on one earbud is the
 * AB1568 single update of FotaManager (the same stages, packets and timers), run on the link of
 * the target role; what the earbud answers becomes a FotaEvent for the FotaStateMachine (StateTask
 * kind 3), whose states call the methods here on entry.
 */
public final class FotaManager2 extends FotaManager {
    private static final String TAG = "LorvevelLeaFotaMgr";
    /** The partition block size of a start without other settings. */
    public static final int defaultFotaOption = FotaManager.BLOCK_SIZE;

    public FotaStateMachine machine;
    /** Held while AgentFotaState starts an update. */
    public final ReentrantLock fotaLock = new ReentrantLock();
    /** Held while ConnectLeaPartnerState opens the partner's link. */
    public final ReentrantLock partnerConnectLock = new ReentrantLock();
    public String agentAddress;
    public String partnerAddress;
    public Transport partnerLink;
    /** The image both earbuds are updated with. */
    public String filePath;
    /** The run settings the next start uses. */
    public FotaImage fotaConfig;
    public volatile boolean isFotaStarted;
    /** True while the partner earbud is the one being updated. */
    public volatile boolean isPartnerTarget;
    /** Tells the machine what happens to the agent's link. */
    public final HostStateListener agentListener = new LinkListener(false);
    /** Tells the machine what happens to the partner's link; registered when it is opened. */
    public final HostStateListener partnerListener = new LinkListener(true);

    /**
     * The partner of this earbud: its related device when it has one, else the other earbud of its
     * LE Audio group (the pair) that the phone's LE Audio profile lists; null when there is none.
     */
    public static String partnerOf(LorvevelDevice device, ConnectionFactory factory) {
        if (device.getRelatedDeviceMAC() != null) {
            return device.getRelatedDeviceMAC();
        }
        BluetoothLeAudio profile = factory.renmeZoProfile;
        if (profile == null) {
            return null;
        }
        BluetoothDevice agent = null;
        List<BluetoothDevice> linked = profile.getConnectedDevices();
        for (BluetoothDevice candidate : linked) {
            if (candidate.getAddress().equalsIgnoreCase(device.getTargetAddr())) {
                agent = candidate;
            }
        }
        if (agent == null || profile.getGroupId(agent) == BluetoothLeAudio.GROUP_ID_INVALID) {
            return null;
        }
        for (BluetoothDevice candidate : linked) {
            if (candidate != agent && profile.getGroupId(candidate) == profile.getGroupId(agent)) {
                return candidate.getAddress();
            }
        }
        return null;
    }

    /** Posts the event to the state machine (message 16); dropped when it has no handler. */
    public final void dispatchEvent(FotaEvent event) {
        this.logger.d(TAG, "function = dispatchEvent: " + event);
        Handler machineHandler = this.machine == null ? null : this.machine.handler;
        if (machineHandler != null) {
            machineHandler.sendMessage(Message.obtain(machineHandler, 16, event));
        }
    }

    /** The agent's link, with this manager listening to its packets and state. */
    public final void connectAgent(String address) {
        this.agentAddress = address;
        connectDevice(address);
        if (this.device != null) {
            this.device.addStateListener(TAG, this.agentListener);
        }
    }

    /** The following stages go to the link of this role. */
    public final void setTargetRole(FotaRole role) {
        this.logger.d(TAG, "function = setTargetRole: " + role);
        setActiveRole(role);
        Transport link = role == FotaRole.PARTNER ? this.partnerLink : this.connectionFactory.getTransport(this.agentAddress);
        if (link != null) {
            this.device = link;
        }
    }

    /** Starts the update of the target earbud from this file and these settings. */
    public final void startFota(String path, FotaImage config, int blockSize) {
        this.logger.d(TAG, "function = startFota: " + path);
        this.filePath = path;
        this.fotaConfig = config;
        FotaManager.BLOCK_SIZE = blockSize;
        continueFota();
    }

    /**
     * Runs the AB1568 single update (StateTask kind 1: inquiry, start, partition, compare, erase,
     * program, the state query last) on the target earbud's link from filePath.
     */
    public final void continueFota() {
        this.logger.d(TAG, "function = continueFota: partner " + this.isPartnerTarget);
        if (this.fotaConfig != null) {
            this.agentSession = this.fotaConfig;
        }
        this.pendingCommitId = this.filePath;
        this.pendingDualAction = SingleAction.UNKNOWN;
        new StateTask(0, 1, this).run();
    }

    /** The FOTA state of the target earbud (answer: handleQueriedStates2). */
    public final void querySingleState() {
        this.logger.d(TAG, "function = querySingleState");
        this.stageQueued = false;
        renewStageQueue2();
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new CommandStage(this, (byte) 0, 1));
        }
        this.stageQueue.offer(new CommandStage(this, (byte) 0, 0));
        this.stageQueue.offer(new QueryStage(this, 2));
        startPollStageQueue();
    }

    /** The FOTA states of both earbuds, asked of the agent (answer: handleTwsQueriedStates2). */
    public final void queryTwsState() {
        this.logger.d(TAG, "function = queryTwsState");
        this.stageQueued = false;
        renewStageQueue2();
        this.stageQueue.offer(new QueryStage(this, 8));
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new CommandStage(this, (byte) 0, 1));
            this.stageQueue.offer(new CommandStage(this, (byte) 1, 1));
        }
        this.stageQueue.offer(new CommandStage(this, (byte) 0, 0));
        this.stageQueue.offer(new CommandStage(this, (byte) 1, 0));
        this.stageQueue.offer(new QueryStage(this, 9));
        startPollStageQueue();
    }

    /** Commits the new image: both earbuds through the agent for a pair, else the one device. */
    public final void commit() {
        this.logger.d(TAG, "function = commit");
        if (this.machine != null && this.machine.isDualDevice) {
            startTwsCommit2(this.batteryThreshold);
        } else {
            startSingleCommit2(this.batteryThreshold);
        }
    }

    /** The answered state goes to StateTask kind 3, which turns it into the machine's event. */
    @Override
    public final void handleQueriedStates2(byte[] state) {
        this.historyState = (state[1] & 255) << 8 | state[0] & 255;
        LogUtil.logInt(new StringBuilder("state = historyState: "), this.historyState, this.logger, TAG);
        this.pollingActive = false;
        this.waitingForStates = false;
        this.handler.postDelayed(new StateTask(this.historyState, 3, this), 1000L);
    }

    /** The agent's state decides, as for a single query; the partner's is kept. */
    @Override
    public final void handleTwsQueriedStates2(byte[] agentState, byte[] partnerState) {
        this.agentFotaState = (agentState[1] & 255) << 8 | agentState[0] & 255;
        this.partnerFotaState = (partnerState[1] & 255) << 8 | partnerState[0] & 255;
        LogUtil.logInt(new StringBuilder("state = mAgentFotaState: "), this.agentFotaState, this.logger, TAG);
        LogUtil.logInt(new StringBuilder("state = mPartnerFotaState: "), this.partnerFotaState, this.logger, TAG);
        this.pollingActive = false;
        this.waitingForStates = false;
        this.handler.postDelayed(new StateTask(this.agentFotaState, 3, this), 1000L);
    }

    /** One earbud's link: ready is (re)connect, down is disconnect. */
    private final class LinkListener implements HostStateListener {
        private final boolean partner;

        LinkListener(boolean partner) {
            this.partner = partner;
        }

        /**
         * The partner's link could not be opened (the earbud is not there): as for a partner link
         * that could not be made (ConnectLeaPartnerState), the update fails, and ends (Finish).
         */
        @Override
        public void onHostError(int errorCode) {
            logger.d(TAG, "onHostError " + errorCode + (partner ? " (partner)" : " (agent)"));
            if (partner) {
                notifyError(FotaError.ABNORMALLY_DISCONNECTED);
                dispatchEvent(FotaEvent.Finish);
            }
        }

        /** The partner's link is initialized here (the agent's is by the connector, which opened it). */
        @Override
        public void onHostConnected() {
            if (partner && partnerLink != null) {
                partnerLink.initialize();
            }
        }

        @Override
        public void onHostDisconnected() {
            dispatchEvent(partner ? FotaEvent.PartnerDisconnect : FotaEvent.AgentDisconnect);
        }

        @Override
        public void onHostWaitingConnectable() {
        }

        @Override
        public void onHostInitialized() {
            if (partner) {
                // The partner's answers go to the same packet handling as the agent's.
                if (partnerLink != null) {
                    partnerLink.addPacketListener(TAG, connectionListener);
                }
                dispatchEvent(FotaEvent.PartnerConnect);
            } else {
                dispatchEvent(FotaEvent.AgentReconnect);
            }
        }
    }
}

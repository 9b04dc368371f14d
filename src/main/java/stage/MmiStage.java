package stage;

import java.util.ArrayList;
import java.util.Collection;

import app.lorvevel.mmi.MmiListener;
import com.lorvevel.liblogger.LorvevelLogger;
import fota.ListenerMgr;
import app.lorvevel.handler.ListenerManager;
import app.packet.Header;
import host.Stage;
import host.Transport;
import lorvevel.device.control.MmiFlowWrapper;
import mmi.DeviceShareMgr;
import mmi.MmiManager;
import packet.CommandPacket;
import priority.TxPriority;

/**
 * One step of MmiManager's queue (mode 0, AB155x): when started it sends one RACE command (type
 * 0x5A, id raceId, payload()) through the manager's transport, and takes the answer of type
 * raceType with the same id. In every answer byte 6 is the status (0 = success) and the data
 * follows from byte 7. A relay stage sends to the partner through the agent: id 3329, the
 * partner entry's two bytes, then the inner command relayRaceId; the partner's answer comes back
 * inside a 93/3329 packet from byte 8 on.
 * <p>
 * NV commands used by the stages: 2560 reads an NV key (payload: key, low byte first; data: the
 * value), 2561 writes one (payload: key, then the value), 2563 reserves a length for the next
 * write, 2569 reloads a key into the running firmware.
 * <p>
 * Every start also starts its manager's response timer (MmiManager's rspTimeoutMs), so a stage
 * that gets no answer ends in the manager's response timeout and the queue goes on.
 * <p>
 * The same stages also run on DeviceShareMgr's queue (AB1562): then manager is null, shareMgr is
 * set, and the answers go to its ListenerManager (type 5) instead of the MmiListeners.
 */
public abstract class MmiStage implements Stage {
    /** The scheduler key of every MMI stage; FotaPacketHandler releases it when the queue is empty. */
    public static final String LOCKER_KEY = "LorvevelMMI";

    public final MmiManager manager;
    /** The AB1562 manager whose queue this stage is on; null on MmiManager's queue. */
    public final DeviceShareMgr shareMgr;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public String stageName = getClass().getSimpleName();
    public int raceId;
    public int raceType = 91;
    public boolean isRelay;
    public int relayRaceId;
    public int relayRaceType = 91;
    /** Whether a non-zero status fails the stage; otherwise every answer counts as done. */
    public boolean checkResponse;
    public boolean isWaitingResp;
    public boolean isRespSuccess;
    /** Set by a stage whose command is answered twice (response, then the indication with the data). */
    public boolean isWaitingMore;
    public boolean stopWhenFail;
    public boolean isSingleRequest;
    public int maxRetry;
    public int retryCount;

    protected MmiStage(MmiManager manager) {
        this.manager = manager;
        this.shareMgr = null;
    }

    protected MmiStage(DeviceShareMgr shareMgr) {
        this.manager = null;
        this.shareMgr = shareMgr;
    }

    protected final Transport transport() {
        return this.manager != null ? this.manager.transport : this.shareMgr.transport;
    }

    protected final Header partner() {
        return this.manager != null ? this.manager.partner : this.shareMgr.partner;
    }

    /** The share manager's ListenerManager (type 5); only for stages on DeviceShareMgr's queue. */
    protected final ListenerManager shareListeners() {
        return this.shareMgr.listenerMgr;
    }

    /** The flow wrappers registered on the share manager's ListenerManager. */
    protected final Collection<MmiFlowWrapper> shareWrappers() {
        ListenerManager mgr = shareListeners();
        if (mgr == null || mgr.listenerMap == null) {
            return new ArrayList<>();
        }
        return (Collection<MmiFlowWrapper>) mgr.listenerMap.values();
    }

    /** True when no stage waits behind this one, so its answer ends the flow it belongs to. */
    protected final boolean isLastShareStage() {
        return this.shareMgr.queue.isEmpty();
    }

    /** The command's data after its id. */
    protected abstract byte[] payload();

    /** Called with the (inner, for a relay) answer and its status. */
    protected void onResponse(byte[] answer, byte status) {
    }

    /** The role this stage talks to. */
    public byte role() {
        return this.isRelay ? role.FotaRole.PARTNER.getId() : role.FotaRole.AGENT.getId();
    }

    @Override
    public byte[] getData() {
        byte[] body = payload();
        if (!this.isRelay) {
            return new CommandPacket(body, (byte) 0x5A, this.raceId).toBytes();
        }
        byte[] inner = new CommandPacket(body, (byte) 0x5A, this.relayRaceId).toBytes();
        byte[] relayed = new byte[inner.length + 2];
        Header partner = partner();
        if (partner != null) {
            relayed[0] = partner.firstByte;
            relayed[1] = partner.secondByte;
        }
        System.arraycopy(inner, 0, relayed, 2, inner.length);
        return new CommandPacket(relayed, (byte) 0x5A, this.raceId).toBytes();
    }

    @Override
    public TxPriority getPriority() {
        return TxPriority.High;
    }

    @Override
    public String getLockerKey() {
        return LOCKER_KEY;
    }

    @Override
    public void start() {
        this.logger.d(this.stageName, "start");
        this.isWaitingResp = true;
        this.isWaitingMore = false;
        this.isRespSuccess = false;
        if (this.shareMgr != null) {
            this.shareMgr.startRspTimer();
        } else {
            this.manager.startRspTimer();
        }
        transport().schedule(this);
    }

    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        return raceId == this.raceId && raceType == this.raceType;
    }

    public void parseResp(int raceId, byte[] packet, byte raceType) {
        this.isWaitingResp = false;
        byte[] answer = packet;
        if (this.isRelay && packet.length >= 8 + 7) {
            answer = new byte[packet.length - 8];
            System.arraycopy(packet, 8, answer, 0, answer.length);
        }
        byte status = answer.length > 6 ? answer[6] : (byte) 0xFF;
        this.isRespSuccess = status == 0 || !this.checkResponse;
        onResponse(answer, status);
    }

    /** Sends the command again while retries are left. */
    public boolean retry() {
        if (this.retryCount >= this.maxRetry) {
            return false;
        }
        this.retryCount++;
        start();
        return true;
    }

    /** The answer's data: everything after the status byte. */
    protected static byte[] data(byte[] answer) {
        if (answer.length <= 7) {
            return new byte[0];
        }
        byte[] out = new byte[answer.length - 7];
        System.arraycopy(answer, 7, out, 0, out.length);
        return out;
    }

    protected static byte[] key(int nvKey, byte[] value) {
        byte[] out = new byte[2 + (value == null ? 0 : value.length)];
        out[0] = (byte) nvKey;
        out[1] = (byte) (nvKey >> 8);
        if (value != null) {
            System.arraycopy(value, 0, out, 2, value.length);
        }
        return out;
    }

    protected final ListenerMgr listenerMgr() {
        return this.manager == null ? null : (ListenerMgr) this.manager.listenerMgr;
    }

    protected final Collection<MmiListener> listeners() {
        ListenerMgr mgr = listenerMgr();
        if (mgr == null || mgr.listeners == null) {
            return new ArrayList<>();
        }
        return (Collection<MmiListener>) mgr.listeners.values();
    }
}

package stage;

import com.lorvevel.liblogger.LorvevelLogger;

import app.anc.AncManager;
import packet.CommandPacket;

/**
 * One step of AncManager's queue: sends one command (type 0x5A, id commandId) when started, and
 * takes the answer of type packetType with the same id (byte 6 the status, 0 = success). A relay
 * step sends to the partner through the agent: id 3329, the partner entry's two bytes, then the
 * inner command relayCommandId; its answer comes back as 93/3329.
 */
public abstract class AncStage {
    public AncManager manager;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public String stageName;
    public int commandId;
    public int packetType;
    public boolean isRelay;
    public int relayCommandId;
    public int relayPacketType;
    public boolean isWaitingResp;
    public boolean isRespSuccess;
    public int maxRetry;
    public int retryCount;

    protected AncStage(AncManager manager) {
        this.manager = manager;
    }

    /** The command's data, after its id. */
    protected abstract byte[] payload();

    /** Called with a matching answer; the status was read already. */
    protected void onResponse(byte[] packet) {
    }

    public byte[] packet() {
        if (!this.isRelay) {
            return new CommandPacket(payload(), (byte) 0x5A, this.commandId).toBytes();
        }
        byte[] inner = new CommandPacket(payload(), (byte) 0x5A, this.relayCommandId).toBytes();
        byte[] relayed = new byte[inner.length + 2];
        if (this.manager.partner != null) {
            relayed[0] = this.manager.partner.firstByte;
            relayed[1] = this.manager.partner.secondByte;
        }
        System.arraycopy(inner, 0, relayed, 2, inner.length);
        return new CommandPacket(relayed, (byte) 0x5A, this.commandId).toBytes();
    }

    public void start() {
        this.logger.d(this.stageName, "start");
        this.isWaitingResp = true;
        this.isRespSuccess = false;
        this.manager.deviceConnection.send(packet());
    }

    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        return raceId == this.commandId && raceType == this.packetType;
    }

    /** Reads the status (byte 6, or the inner packet's byte 6 for a relay answer). */
    public void parseResp(int raceId, byte[] packet, byte raceType) {
        this.isWaitingResp = false;
        byte[] answer = packet;
        if (this.isRelay && packet.length >= 8 + 7) {
            answer = new byte[packet.length - 8];
            System.arraycopy(packet, 8, answer, 0, answer.length);
        }
        this.isRespSuccess = answer.length > 6 && answer[6] == 0;
        if (this.isRespSuccess) {
            onResponse(answer);
        }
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
}

package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;
import app.packet.Packet;
import packet.CommandPacket;

/**
 * One command of a PEQ request: {@link #start} sends it through the PEQ manager, and the
 * manager's packet handler gives every packet that arrives while {@link #isWaitingResp} to
 * {@link #parseResp}, then asks {@link #isError}, {@link #retry} and {@link #isCompleted}.
 * Answers (type 0x5B) carry the command's id; bytes from 6 are the answer's data, which for the
 * PEQ commands starts with a status byte (0 = success). A relay stage sends its command to the
 * partner wrapped in the relay command 3329 behind the manager's 2-byte partner header; the
 * partner's answer comes back in a 3329 notification (0x5D) with the inner packet from byte 8.
 */
public abstract class PeqStage {
    public static final int RACE_NV_READ = 2560;
    public static final int RACE_NV_WRITE = 2561;
    public static final int RACE_RELAY = 3329;
    public static final int RACE_PEQ_CONTROL = 0x0E00;
    public static final int RACE_PEQ_PATH = 0x0E01;
    public static final int RACE_PEQ_SELECT_INDEX = 0x0E02;
    public static final int RACE_PEQ_REALTIME = 0x0E03;
    public static final int MAX_RETRY = 1;

    public final ChipRegisterConfig config;
    public final int raceId;
    public String name = getClass().getSimpleName();
    public boolean isRelay;
    public volatile boolean isWaitingResp;
    public int retryCount;
    private boolean completed;
    private boolean error;

    protected PeqStage(ChipRegisterConfig config, int raceId) {
        this.config = config;
        this.raceId = raceId;
    }

    /** The command's payload. */
    protected abstract byte[] getPayload();

    /**
     * Takes the answer's data (from offset at of packet); false marks the stage failed. By default
     * the first byte is the status.
     */
    protected boolean onResp(byte[] packet, int at) {
        return packet.length > at && packet[at] == 0;
    }

    public void start() {
        CommandPacket command = new CommandPacket(getPayload(), (byte) 0x5A, this.raceId);
        if (this.isRelay) {
            command = new Packet(this.config.partnerHeader, command);
        }
        this.completed = false;
        this.error = false;
        this.isWaitingResp = true;
        this.config.send(this, command);
    }

    public void parseResp(int raceId, byte raceType, byte[] packet) {
        int at = 6;
        if (this.isRelay) {
            if (raceId != RACE_RELAY || raceType != 0x5D || packet.length < 14) {
                return;
            }
            raceId = (packet[12] & 0xFF) | (packet[13] & 0xFF) << 8;
            raceType = packet[9];
            at = 14;
        }
        if (raceId != this.raceId || raceType != 0x5B) {
            return;
        }
        this.isWaitingResp = false;
        if (onResp(packet, at)) {
            this.completed = true;
        } else {
            this.error = true;
        }
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isError() {
        return this.error;
    }

    /** Sends the command again, at most {@link #MAX_RETRY} times. */
    public boolean retry() {
        if (this.retryCount >= MAX_RETRY) {
            return false;
        }
        this.retryCount++;
        this.config.logger.d(ChipRegisterConfig.TAG, "retry " + this.name);
        start();
        return true;
    }

    static byte[] u16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** Reads one NV value; the answer is its 2-byte length, then the value. */
    public abstract static class NvRead extends PeqStage {
        public final int nvKey;

        protected NvRead(ChipRegisterConfig config, int nvKey) {
            super(config, RACE_NV_READ);
            this.nvKey = nvKey;
            this.name = "NvRead(" + nvKey + ")";
        }

        /** Takes the value read; false marks the stage failed. */
        protected abstract boolean onValue(byte[] value);

        @Override
        protected byte[] getPayload() {
            // NV key, then the most bytes the answer may carry.
            return new byte[]{(byte) nvKey, (byte) (nvKey >> 8), (byte) 0xE8, 0x03};
        }

        @Override
        protected boolean onResp(byte[] packet, int at) {
            if (packet.length < at + 2) {
                return false;
            }
            int length = (packet[at] & 0xFF) | (packet[at + 1] & 0xFF) << 8;
            if (packet.length < at + 2 + length) {
                return false;
            }
            byte[] value = new byte[length];
            System.arraycopy(packet, at + 2, value, 0, length);
            return onValue(value);
        }
    }

    /** Writes one NV value: the NV key, then the value; the answer is a status byte. */
    public static class NvWrite extends PeqStage {
        public final int nvKey;
        public final byte[] value;

        public NvWrite(ChipRegisterConfig config, int nvKey, byte[] value) {
            super(config, RACE_NV_WRITE);
            this.nvKey = nvKey;
            this.value = value;
            this.name = "NvWrite(" + nvKey + ")";
        }

        @Override
        protected byte[] getPayload() {
            byte[] out = new byte[2 + value.length];
            out[0] = (byte) nvKey;
            out[1] = (byte) (nvKey >> 8);
            System.arraycopy(value, 0, out, 2, value.length);
            return out;
        }
    }

    /** Applies a curve now without storing it: the preset's NV value (ext data, then UI data). */
    public static class RealTimeUpdate extends PeqStage {
        public final byte[] value;

        public RealTimeUpdate(ChipRegisterConfig config, byte[] value) {
            super(config, RACE_PEQ_REALTIME);
            this.value = value;
        }

        @Override
        protected byte[] getPayload() {
            return value;
        }
    }
}

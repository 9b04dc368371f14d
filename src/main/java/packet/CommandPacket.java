package packet;

/**
 * One RACE command to the device. On the wire: byte 0 the channel (0x05, with 0x10 added while a
 * FOTA runs), byte 1 the type (0x5A command, 0x5B response, 0x5D notification), bytes 2-3 the
 * length of what follows them, bytes 4-5 the id, then the payload; numbers are little endian.
 */
public class CommandPacket {
    /**
     * Set while a FOTA update runs, shared by every packet: packets are then sent with 0x10 in
     * byte 0, and FotaPacketHandler only takes responses that carry it.
     */
    public static volatile boolean fotaActive;

    public byte raceType;
    public int raceId;
    /** The id as it goes on the wire, low byte first. */
    public byte[] raceIdBytes;
    public byte[] payload;
    public PacketStatus status = PacketStatus.NotSend;
    /** Flash address a FOTA write command is for; null for other commands. */
    public byte[] address;
    public int retryCount;
    /** Sequence number of the last send, 0 before the first. */
    public int sendSeq;
    private boolean done;

    public CommandPacket(byte[] payload, byte raceType, int raceId) {
        this.payload = payload;
        this.raceType = raceType;
        this.raceId = raceId;
        this.raceIdBytes = new byte[]{(byte) raceId, (byte) (raceId >> 8)};
    }

    /** A command (type 0x5A) whose payload is set later. */
    public CommandPacket(int raceId) {
        this(null, (byte) 0x5A, raceId);
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] toBytes() {
        return toBytes(fotaActive ? (byte) 0x10 : (byte) 0);
    }

    /** The packet with channelFlags added to the channel byte 0x05. */
    public byte[] toBytes(byte channelFlags) {
        int size = this.payload == null ? 0 : this.payload.length;
        byte[] out = new byte[6 + size];
        out[0] = (byte) (0x05 | channelFlags);
        out[1] = this.raceType;
        int length = size + 2;
        out[2] = (byte) length;
        out[3] = (byte) (length >> 8);
        out[4] = this.raceIdBytes[0];
        out[5] = this.raceIdBytes[1];
        if (size > 0) {
            System.arraycopy(this.payload, 0, out, 6, size);
        }
        return out;
    }

    public byte[] getRaw() {
        return toBytes();
    }

    public boolean isDone() {
        return this.done;
    }

    public void markDone() {
        this.done = true;
    }
}

package lorvevel.anc.trigger;

import util.ByteUtil;

/**
 * A RACE packet from an earbud as the trigger flow reads it: byte 1 the type, bytes 4-5 the id
 * (low byte first), the data from byte 6. A partner's answer arrives relayed (id 3329): its first
 * 8 bytes (header, relay id, 2-byte session key) are dropped and the inner packet is read.
 */
public final class ReceivedPacket {
    public final boolean isPartner;
    public final int type;
    public final int opcode;
    public final byte[] payload;

    public ReceivedPacket(byte[] raw, boolean isPartner) {
        this.isPartner = isPartner;
        byte[] packet = raw;
        if (raw.length >= 14 && ByteUtil.toUInt16(raw[5], raw[4]) == 3329) {
            packet = new byte[raw.length - 8];
            System.arraycopy(raw, 8, packet, 0, packet.length);
        }
        if (packet.length < 6) {
            this.type = -1;
            this.opcode = -1;
            this.payload = new byte[0];
            return;
        }
        this.type = packet[1];
        this.opcode = ByteUtil.toUInt16(packet[5], packet[4]);
        this.payload = new byte[packet.length - 6];
        System.arraycopy(packet, 6, this.payload, 0, this.payload.length);
    }
}

// Part of the headphones stand-in (a device, not code of this app): how its RACE packets are put
// together and read (packet.CommandPacket's layout: channel, type, length LE, id LE, data).
package headphones;

import java.io.ByteArrayOutputStream;

final class Packets {
    private Packets() {
    }

    /** A packet: channel, type, length LE of what follows, id LE, then the parts. */
    static byte[] pkt(byte ch, int type, int id, byte[]... parts) {
        byte[] data = cat(parts);
        return cat(b(ch, type), le(data.length + 2, 2), le(id, 2), data);
    }

    /** A response (0x5B) with status 0 and the values (bytes, or ints taken as one byte each). */
    static byte[] ok(byte ch, int id, Object... values) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        for (Object value : values) {
            if (value instanceof byte[]) {
                data.writeBytes((byte[]) value);
            } else {
                data.write(((Number) value).intValue());
            }
        }
        return pkt(ch, 0x5B, id, data.toByteArray());
    }

    static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    static byte[] le(int value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static int u16(byte[] data, int at) {
        return data.length < at + 2 ? 0 : (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    static int u32(byte[] data, int at) {
        return data.length < at + 4 ? 0 : u16(data, at) | u16(data, at + 2) << 16;
    }
}

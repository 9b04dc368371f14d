package buffer;

/**
 * A received-data buffer of a host, of fixed capacity in bytes: bytes from the link are appended
 * as they come and whole device packets are taken from its front.
 */
public final class PacketList {
    public final int capacity;
    private final byte[] data;
    private int size;

    public PacketList(int capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
    }

    /** Appends the bytes; what does not fit in the capacity is dropped (and returned as false). */
    public synchronized boolean append(byte[] bytes) {
        int count = Math.min(bytes.length, this.capacity - this.size);
        System.arraycopy(bytes, 0, this.data, this.size, count);
        this.size += count;
        return count == bytes.length;
    }

    /**
     * Takes the first whole RACE packet (H4 framing): byte 0 the channel 0x05 (0x15 with the FOTA
     * flag), byte 1 the type, bytes 2-3 the length of what follows them, little endian. Bytes
     * before a channel byte are dropped; null while the packet is not complete.
     */
    public synchronized byte[] takePacket() {
        int start = 0;
        while (start < this.size && (this.data[start] & 0x0F) != 0x05) {
            start++;
        }
        if (start > 0) {
            remove(start);
        }
        if (this.size < 4) {
            return null;
        }
        int total = 4 + ((this.data[2] & 0xFF) | ((this.data[3] & 0xFF) << 8));
        if (total > this.capacity) {
            // Can never complete: drop the channel byte and look for the next packet.
            remove(1);
            return takePacket();
        }
        if (this.size < total) {
            return null;
        }
        byte[] packet = new byte[total];
        System.arraycopy(this.data, 0, packet, 0, total);
        remove(total);
        return packet;
    }

    public synchronized void clear() {
        this.size = 0;
    }

    private void remove(int count) {
        System.arraycopy(this.data, count, this.data, 0, this.size - count);
        this.size -= count;
    }
}

package buffer;

/**
 * A received-data buffer of a host, of fixed capacity in bytes.
 */
public final class PacketList {
    public final int capacity;

    public PacketList(int capacity) {
        this.capacity = capacity;
    }
}

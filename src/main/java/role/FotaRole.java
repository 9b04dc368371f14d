package role;

/**
 * The two earbuds of a TWS pair. The id is the role byte the device uses in its packets.
 */
public enum FotaRole {
    AGENT((byte) 0),
    PARTNER((byte) 4);

    private final byte id;

    FotaRole(byte id) {
        this.id = id;
    }

    public byte getId() {
        return this.id;
    }
}

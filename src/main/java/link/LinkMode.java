package link;

/**
 * The transport asked of BluetoothDevice.connectGatt; the value is Android's TRANSPORT_AUTO or
 * TRANSPORT_LE.
 */
public enum LinkMode {
    AUTO(0),
    LE(2);

    private final int value;

    LinkMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

package params;

/**
 * Settings of one AB155x update: battery threshold, batch size, and the flash partition (start
 * address and size) the image goes to. A zero size means the partition is taken from the device.
 */
public final class FotaParams {
    public int batteryThreshold;
    public int batchSize;
    public int address;
    public int size;
}

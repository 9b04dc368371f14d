package host;

/**
 * One queued command of an MMI manager (MmiManager's currentStage): MmiStage on the AB155x path,
 * BaseRequest on the 1568 and 158x paths, DeviceShareStage for AB1562. Each is
 * the packet the host's scheduler sends.
 */
public interface Stage extends TxPacket {
    void start();
}

package host;

/**
 * One queued command of an MMI manager (MmiManager's currentStage): MmiStage on the AB155x path,
 * BaseRequest on the 1568 path, AncGlobalState on the 158x path, DeviceShareStage for AB1562. Each is
 * the packet the host's scheduler sends.
 */
public interface Stage extends TxPacket {
    void start();
}

package mmi;

/**
 * What the 1568 MMI manager (MmiManager mode 1, ListenerManager type 6) tells its listeners: the
 * answers of its requests, the device's own notifications and the end of a request.
 */
public interface AncStatusListener {
    /** A request finished with success; name is its stage name. */
    void OnRespSuccess(String name);

    /** A failed request stopped the queue; reason is its stage name. */
    void onStopped(String reason);

    void onAdvancedPassthroughOnOff(byte onOff);

    /** The auto power-off time. */
    void onAutoPowerOffStatus(int time);

    /** In-ear detection on (1) or off (0). */
    void onIrOnOff(byte onOff);

    void onTouchOnOff(byte onOff);

    /** Game chat mix ratio. */
    void onProgramMode(byte mode);

    /** Game mic volume. */
    void onShareModeOnOff(byte mode);

    void onShareModeState(byte state);

    /** Answer of a share-mode write. */
    void onShareModeStatus(byte status);

    /** Sidetone level. */
    void onStatusValue(short value);

    void onDataRead(byte[] data);

    /** An app notify of the device: module id + 200 and its status. */
    void onStatusChanged(int moduleId, byte status);

    /** An LE audio notify of the device: its race id and the whole packet. */
    void onDataUpdate(int raceId, byte[] packet);
}

package lorvevel.connector

/** Kind of product, as the SDK's DeviceType names them. */
enum class LorvevelDeviceType(val raw: Int) {
    UNKNOWN(0),
    EARBUDS(1),
    HEADSET(2),
    SPEAKER(3),
    DONGLE(4);
}

/** CUSTOM when the device runs the default API strategy, STANDARD for any other strategy. */
enum class LorvevelConnectionMode(val raw: Int) {
    UNKNOWN(0),
    STANDARD(1),
    CUSTOM(2);
}

enum class LorvevelAudioChannel(val raw: Int) {
    UNKNOWN(0),
    LEFT(1),
    RIGHT(2);
}

/** The connection protocol of a device (the SDK's ConnectionProtocol), not an ear. */
enum class LorvevelEarSide(val raw: Int) {
    UNKNOWN(0),
    BLE(1),
    SPP(2),
    LEA(3);
}

/** The device's role in a pair. */
enum class LorvevelLinkState(val raw: Int) {
    UNKNOWN(0),
    PRIMARY(1),
    SECONDARY(2);
}

/** raw is the index into the SDK's FotaSettings.FotaModeEnum (Active, Background). */
enum class LorvevelFotaMode(val raw: Int) {
    ACTIVE(0),
    BACKGROUND(1);
}

/** raw is the index into the SDK's FotaSettings.FotaTargetEnum (Single, Dual). */
enum class LorvevelFotaTarget(val raw: Int) {
    SINGLE(0),
    DUAL(1);
}

/** raw is the index into the SDK's FotaSettings.FotaTypeEnum (Typical, Filesystem). */
enum class LorvevelFotaType(val raw: Int) {
    TYPICAL(0),
    FILESYSTEM(1);
}

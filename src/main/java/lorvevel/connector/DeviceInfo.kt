package lorvevel.connector

/**
 * A device as the connector reports it: deviceId and name are always set (a connected device
 * carries only these, a linked one also its service uuid); getDeviceInfo fills the rest from the
 * SDK's LorvevelDevice.
 */
data class DeviceInfo(
    val deviceId: String,
    val name: String,
    val pid: String? = null,
    val vid: String? = null,
    val mid: String? = null,
    val firmwareVersion: String? = null,
    val mac: String? = null,
    val deviceName: String? = null,
    val batteryLevel: Long? = null,
    val linkState: LorvevelLinkState? = null,
    val connectable: Boolean? = null,
    val scannedTimestamp: Long? = null,
    val crc: String? = null,
    val protocol: LorvevelEarSide? = null,
    val connectionMode: LorvevelConnectionMode? = null,
    val uuid: String? = null,
    val audioChannel: LorvevelAudioChannel? = null,
    val relatedDeviceMac: String? = null,
    val targetAddress: String? = null
) {
    fun toList(): List<Any?> = listOf(
        deviceId, name, pid, vid, mid, firmwareVersion, mac, deviceName, batteryLevel, linkState,
        connectable, scannedTimestamp, crc, protocol, connectionMode, uuid, audioChannel,
        relatedDeviceMac, targetAddress
    )
}

package bluetooth.classic

/** initPlugin's configuration; serviceUuid is the RFCOMM service the plugin connects to. */
data class BluetoothClassicSocketConfig(
    val uuids: List<String?>,
    val insecureUuids: List<String?>,
    val serviceUuid: String?
) {
    fun toList(): List<Any?> = listOf(uuids, insecureUuids, serviceUuid)
}

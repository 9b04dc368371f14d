package bluetooth.classic

/** A Bluetooth Classic device: address, name (empty when unknown), type, strength and its service UUIDs. */
data class DeviceInfo(
    val address: String,
    val name: String,
    val type: String?,
    val strength: String?,
    val uuids: List<String?>
) {
    fun toList(): List<Any?> = listOf(address, name, type, strength, uuids)
}

package lorvevel.connector

/** startFota's request: image type, target, firmware file path, mode and battery threshold. */
data class LorvevelFotaSettings(
    val type: LorvevelFotaType,
    val target: LorvevelFotaTarget,
    val file: String,
    val mode: LorvevelFotaMode,
    val threshold: Long
) {
    fun toList(): List<Any?> = listOf(type, target, file, mode, threshold)
}

package lorvevel.connector

/** One EQ setting: its category, status, the three gains and the optional payload. */
data class LorvevelSignalReport(
    val categoryId: Long,
    val status: Long?,
    val leftGain: Double,
    val rightGain: Double,
    val masterGain: Double,
    val payload: EqPayload?
) {
    fun toList(): List<Any?> = listOf(categoryId, status, leftGain, rightGain, masterGain, payload)
}

package lorvevel.connector

/** One IIR band of an EQ payload. */
data class LorvevelSignalMetrics(
    val bandType: Long,
    val gainValue: Double,
    val frequency: Double,
    val qValue: Double
) {
    fun toList(): List<Any?> = listOf(bandType, gainValue, frequency, qValue)
}

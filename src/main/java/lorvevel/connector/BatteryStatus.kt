package lorvevel.connector

/** Battery levels of the left and right earbud and of the box. */
data class BatteryStatus(
    val left: Long,
    val right: Long,
    val box: Long
) {
    fun toList(): List<Any?> = listOf(left, right, box)
}

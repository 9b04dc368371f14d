package lorvevel.connector

/** initPlugin's options: two lists of strings, sent as a two-element list. */
data class LorvevelPluginOptions(
    val first: List<String?>,
    val second: List<String?>
) {
    fun toList(): List<Any?> = listOf(first, second)
}

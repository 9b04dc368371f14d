package dolby.messages

/** One media codec: its name, the MIME types it supports and whether it encodes. */
data class DolbyCodecCapabilities(
    val codecName: String,
    val supportedTypes: List<String>,
    val isEncoder: Boolean
) {
    fun toList(): List<Any?> = listOf(codecName, supportedTypes, isEncoder)
}

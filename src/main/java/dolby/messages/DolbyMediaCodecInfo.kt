package dolby.messages

/** The phone: manufacturer, model, OS release and SDK level, build incremental and security patch. */
data class DolbyMediaCodecInfo(
    val manufacturer: String,
    val model: String,
    val osVersionRelease: String,
    val osVersionSdkInt: Long,
    val releaseType: String,
    val securityPatch: String?
) {
    fun toList(): List<Any?> = listOf(manufacturer, model, osVersionRelease, osVersionSdkInt, releaseType, securityPatch)
}

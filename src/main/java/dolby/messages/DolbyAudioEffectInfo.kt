package dolby.messages

/** One audio effect: its name, implementor and type UUID. */
data class DolbyAudioEffectInfo(
    val name: String,
    val connectionMode: String,
    val type: String
) {
    fun toList(): List<Any?> = listOf(name, connectionMode, type)
}

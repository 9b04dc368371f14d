package peq

/** Holds settings per channel: select a channel, read its settings, apply settings to it. */
interface PeqManager2 {
    fun selectChannel(channel: String)
    fun currentSettings(): Any?
    fun applySettings(settings: Any?)
}

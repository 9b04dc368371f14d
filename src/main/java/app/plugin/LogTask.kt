/*
 * Runs one log message as a task that sends the text to the Flutter side over a platform message
 * channel. The level picks the channel: 0 uses the info channel, 1 the error channel, and any
 * other value the debug channel. Nothing is sent when no logger is set in SoundLogger.
 */
package app.plugin

import io.flutter.plugin.common.BasicMessageChannel

class LogTask(private val text : String, private val level : Int) : () -> Unit {
    override fun invoke() {
        when (level) {
            0 -> send("dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationLogger.info")
            1 -> send("dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationLogger.error")
            else -> send("dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationLogger.debug")
        }
    }

    // Sends the text to the Flutter side over the logger's channel, if a logger is set
    private fun send(baseChannelName : String) {
        val logger = SoundLogger.logger ?: return
        // The callback is empty, so the reply (success or PlatformError) is built but has no
        // effect.
        val callback : (Result<Unit>) -> Unit = {}
        val suffix = logger.channelPrefix
        // For example, a prefix of "abc" appends ".abc" to the base name; an empty prefix leaves
        // the base name unchanged.
        val channelName = baseChannelName + if (suffix.isNotEmpty()) ".$suffix" else ""
        BasicMessageChannel<Any?>(logger.binaryMessenger, channelName, EngineMessenger.instance.value, null)
            .send(listOf(text)) { reply ->
                if (reply is List<*> && reply.size > 1) {
                    callback(Result.failure(PlatformError(reply[0] as String, reply[1] as String?, reply.getOrNull(2) as String?)))
                } else {
                    callback(Result.success(Unit))
                }
            }
    }
}

/*
 * Sends one warning message to the Dart logger channel. The channel is built from the logger's
 * binary messenger and suffix and uses PluginConfig's codec.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel

class WarningLogSender(
    private val logger: PluginLogger,
    private val message: String,
) {
    fun send() {
        val api = logger.api
        // A suffix "a" gives a name ending ".warning.a"; an empty suffix leaves the name ending in
        // ".warning".
        val messageChannelSuffix = api.messageChannelSuffix
            .let { if (it.isNotEmpty()) ".$it" else "" }
        // The message goes out as a one-element list, and the empty reply lambda discards the
        // answer.
        BasicMessageChannel(
            api.binaryMessenger,
            "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelPluginLogger.warning$messageChannelSuffix",
            PluginConfig.codec,
            null
        ).send(listOf(message)) {}
    }
}

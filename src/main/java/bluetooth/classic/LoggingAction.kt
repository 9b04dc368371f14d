/*
 * Performs one log call for DelegatingHandler. It takes the PluginEventsApi from the owner's
 * `second` slot and builds the Pigeon channel name for the chosen level. It then sends the message
 * as a one-element list through a new BasicMessageChannel that uses that API's messenger and
 * shared codec. The reply goes to a ChannelMessageHandler given a SelectorFunction(1) callback,
 * the channel name and a number that differs per level.
 */
package bluetooth.classic

import app.sessions.SelectorFunction
import io.flutter.plugin.common.BasicMessageChannel
import lorvevel.connector.ChannelMessageHandler

// Sends one log message over the BluetoothClassicLogger channel; `kind` picks the level.
class LoggingAction(
    @JvmField val owner: DelegatingHandler,
    @JvmField val message: String,
    @JvmField val kind: Int,
) : () -> Any {
    /**
     * Kind 0 sends to warning, 1 to debug and 2 to info, and any other value goes to error.
     * DelegatingHandler's logWarning, logDebug and logInfo use only the first three kinds.
     */
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val pigeonApi = owner.second as PluginEventsApi
                val callback = SelectorFunction(1)
                val suffix = pigeonApi.messageChannelSuffix
                // A non-empty suffix is joined with a dot, so suffix "a" gives the name ending
                // ".warning.a", while an empty suffix leaves the bare name. Every branch builds
                // its name the same way.
                val pigeonVar_channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicLogger.warning" +
                        (if (suffix.length > 0) ".$suffix" else "")
                val codec = PluginEventsApi.codec
                // A fresh channel is created for every message and given a null task queue. The
                // branches differ only in channel name and handler number.
                BasicMessageChannel<Any?>(pigeonApi.messenger, pigeonVar_channelName, codec, null).send(
                    listOf(message),
                    ChannelMessageHandler(callback, pigeonVar_channelName, 18)
                )
                // The Unit return is discarded by runOnMainThread on both its inline and posted
                // paths.
                return Unit
            }
            1 -> {
                val pigeonApi = owner.second as PluginEventsApi
                val callback = SelectorFunction(1)
                val suffix = pigeonApi.messageChannelSuffix
                val pigeonVar_channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicLogger.debug" +
                        (if (suffix.length > 0) ".$suffix" else "")
                val codec = PluginEventsApi.codec
                BasicMessageChannel<Any?>(pigeonApi.messenger, pigeonVar_channelName, codec, null).send(
                    listOf(message),
                    ChannelMessageHandler(callback, pigeonVar_channelName, 17)
                )
                return Unit
            }
            2 -> {
                val pigeonApi = owner.second as PluginEventsApi
                val callback = SelectorFunction(1)
                val suffix = pigeonApi.messageChannelSuffix
                val pigeonVar_channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicLogger.info" +
                        (if (suffix.length > 0) ".$suffix" else "")
                val codec = PluginEventsApi.codec
                BasicMessageChannel<Any?>(pigeonApi.messenger, pigeonVar_channelName, codec, null).send(
                    listOf(message),
                    ChannelMessageHandler(callback, pigeonVar_channelName, 19)
                )
                return Unit
            }
            else -> {
                val pigeonApi = owner.second as PluginEventsApi
                val callback = SelectorFunction(1)
                val suffix = pigeonApi.messageChannelSuffix
                val pigeonVar_channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicLogger.error" +
                        (if (suffix.length > 0) ".$suffix" else "")
                val codec = PluginEventsApi.codec
                BasicMessageChannel<Any?>(pigeonApi.messenger, pigeonVar_channelName, codec, null).send(
                    listOf(message),
                    ChannelMessageHandler(callback, pigeonVar_channelName, 20)
                )
                return Unit
            }
        }
    }
}

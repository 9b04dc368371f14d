/*
 * Sends two events over Flutter BasicMessageChannel, each on a channel name made of a fixed
 * dev.flutter.pigeon prefix, the event name and an optional suffix. Both methods wrap their
 * arguments in a list and encode it with the lazily created shared codec. They turn the reply into
 * a Result for the caller's callback: a List longer than one becomes a FlutterError from its first
 * three entries, a shorter List is success, and anything else becomes a channel-error.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel as MessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

class LorvevelConnectorEventSender(@JvmField val binaryMessenger: BinaryMessenger) {
    @JvmField val messageChannelSuffix: String = ""

    companion object {
        /** The codec used by LorvevelConnectorApiEvents.  */
        val codec: MessageCodec<Any?> by lazy {
            DeviceMessageCodec(1)
        }
    }

    @JvmName("sendOnDataReceived")
    fun onDataReceived(dataArg: ByteArray, deviceIdArg: String, callback: (Result<Unit>) -> Unit) {
        // messageChannelSuffix is fixed to an empty string here, so this yields an empty string; a
        // suffix x would append .x to the channel name.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName:
                String = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDataReceived$separatedMessageChannelSuffix"
        // A fresh channel object is made for every send, with a null task queue, and the arguments
        // go out as a two-element list: data first, then the device id.
        MessageChannel(binaryMessenger, channelName, codec, null).send(
            listOf(dataArg, deviceIdArg)
        ) {
            if (it is List<*>) {
                // A reply longer than one entry needs three, with Strings at indexes 0 and 1, or
                // the cast or index access throws.
                if (it.size > 1) {
                    callback(
                        Result.failure(
                            FlutterError(
                                it[0] as String, it[1] as String, it[2] as String?
                            )
                        )
                    )
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                // A null reply is not a List, so it also lands here.
                callback(
                    Result.failure(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                )
            }
        }
    }

    /**
     * Same flow as onDataReceived, but it sends the FotaResponse alone in a one-element list, and
     * its callback may return any value.
     */
    @JvmName("sendOnFotaUpdateResponse")
    fun onFOTAUpdateResponse(responseArg: FotaResponse, callback: (Result<Unit>) -> Any?) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName:
                String = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onFOTAUpdateResponse$separatedMessageChannelSuffix"
        MessageChannel(binaryMessenger, channelName, codec, null).send(
            listOf(responseArg)
        ) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(
                        Result.failure(
                            FlutterError(
                                it[0] as String, it[1] as String, it[2] as String?
                            )
                        )
                    )
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(
                    Result.failure(
                        FlutterError(
                            "channel-error", "Unable to establish connection on channel: '$channelName'.", ""
                        )
                    )
                )
            }
        }
    }
}

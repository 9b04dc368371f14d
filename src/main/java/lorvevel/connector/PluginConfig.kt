package lorvevel.connector

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

/**
 * The Dart-side LorvevelPluginLogger API that [PluginLogger] sends its lines to: the messenger and
 * the channel-name suffix (empty, so channel names end at the method name).
 */
class PluginConfig(val binaryMessenger: BinaryMessenger, val messageChannelSuffix: String = "") {
    companion object {
        /** The codec of the connector's pigeon file. */
        val codec: MessageCodec<Any?> by lazy {
            DeviceMessageCodec(1)
        }
    }
}

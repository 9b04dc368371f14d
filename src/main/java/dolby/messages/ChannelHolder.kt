package dolby.messages

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

/**
 * Holds the messenger for sends to Flutter; the suffix is always empty.
 */
class ChannelHolder(val binaryMessenger: BinaryMessenger) {
    val channelSuffix: String = ""

    companion object {
        /** The codec used by the channels to the Flutter side. */
        val messageCodec: MessageCodec<Any?> by lazy {
            DeviceMessageCodec(7)
        }
    }
}

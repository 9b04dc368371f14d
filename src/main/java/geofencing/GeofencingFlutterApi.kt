package geofencing

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

class GeofencingFlutterApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        /** The codec used by GeofencingFlutterApi. */
        val messageCodec: Lazy<MessageCodec<Any?>> = lazy {
            // Built on first access, so a class that never encodes creates no codec.
            DeviceMessageCodec(8)
        }
    }
    val messageChannelSuffix: String = ""

    /** Sends one log line to the Dart side. */
    fun log(message: String) {
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.geofencing_platform_interface.GeofencingFlutterApi.log$messageChannelSuffix", messageCodec.value)
            .send(listOf(message))
    }

    /** Asks the Dart side to clear the log it keeps. */
    fun clear() {
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.geofencing_platform_interface.GeofencingFlutterApi.clear$messageChannelSuffix", messageCodec.value)
            .send(null)
    }
}

package geofencing

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class GeofencingFlutterApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        /** The codec used by GeofencingFlutterApi. */
        val messageCodec: Lazy<MessageCodec<Any?>> = lazy {
            // Built on first access, so a class that never encodes creates no codec.
            GeofencingPigeonCodec()
        }
    }
    val messageChannelSuffix: String = ""
}

package geofencing

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class GeofencingEventsFlutterApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        /** The codec used by GeofencingEventsFlutterApi. */
        val messageCodec: Lazy<MessageCodec<Any?>> = lazy {
            // Each API class holds its own lazily built codec instance, separate from
            // GeofencingFlutterApi's.
            GeofencingPigeonCodec()
        }
    }
    val messageChannelSuffix: String = ""
}

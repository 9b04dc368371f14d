/*
 * Sends geofencing events from the platform to Dart: each call builds a BasicMessageChannel under
 * the onGeofencingEvent name with the lazily created shared codec and sends the event wrapped in a
 * one-element list.
 */
package geofencing

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

class GeofencingEventsFlutterApi(val binaryMessenger: BinaryMessenger) {
    companion object {
        /** The codec used by GeofencingEventsFlutterApi. */
        val messageCodec: Lazy<MessageCodec<Any?>> = lazy {
            DeviceMessageCodec(8)
        }
    }
    val messageChannelSuffix: String = ""

    /** Sends a geofence transition to the Dart side. */
    fun onGeofencingEvent(event: GeofencingEvent) {
        // No reply callback is passed, so Dart's answer is ignored.
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.geofencing_platform_interface.GeofencingEventsFlutterApi.onGeofencingEvent$messageChannelSuffix", messageCodec.value)
            .send(listOf(event))
    }
}

// Stand-in for flutter_reactive_ble's DeviceConnectionHandler (no registry serves the plugin): b is the
// subscriber that hands each connection update to the event sink of the connection channel.
package com.signify.hue.flutterreactiveble.channelhandlers

import com.signify.hue.flutterreactiveble.ble.ConnectionUpdate

class DeviceConnectionHandler(private val eventSink: (ConnectionUpdate) -> Unit) {
    companion object {
        @JvmStatic
        fun b(handler: DeviceConnectionHandler, update: ConnectionUpdate): Any {
            handler.eventSink(update)
            return Unit
        }
    }
}

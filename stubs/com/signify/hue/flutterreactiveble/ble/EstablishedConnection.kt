// Stand-in for flutter_reactive_ble's EstablishedConnection (no registry serves the plugin): a device's open
// connection; rxConnection sets up indications of a characteristic and gives the stream of its values.
package com.signify.hue.flutterreactiveble.ble

import java.util.UUID

data class EstablishedConnection(val deviceId: String, val rxConnection: Connection) {
    fun interface Connection {
        fun setupIndication(characteristic: UUID): Any?
    }
}

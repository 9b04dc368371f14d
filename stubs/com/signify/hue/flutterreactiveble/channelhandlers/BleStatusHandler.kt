// Stand-in for flutter_reactive_ble's BleStatusHandler (no registry serves the plugin): a is the lambda that,
// once the start delay has ticked, switches to the client's stream of BLE status values.
package com.signify.hue.flutterreactiveble.channelhandlers

class BleStatusHandler(private val observeBleStatus: () -> Any?) {
    companion object {
        @JvmStatic
        fun a(handler: BleStatusHandler, tick: Long): Any? = handler.observeBleStatus()
    }
}

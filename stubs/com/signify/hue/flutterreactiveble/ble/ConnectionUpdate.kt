// Stand-in for flutter_reactive_ble's ConnectionUpdate (no registry serves the plugin): a device's new
// connection state (the plugin's raw value) or the error that ended it.
package com.signify.hue.flutterreactiveble.ble

data class ConnectionUpdate(val deviceId: String, val connectionState: Int, val errorMessage: String?)

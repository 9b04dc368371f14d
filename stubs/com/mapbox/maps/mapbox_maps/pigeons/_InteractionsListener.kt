// Stands for the mapbox_maps Flutter plugin's pigeon Flutter API _InteractionsListener (no registry serves the plugin):
// map interactions sent to Dart; each static is the reply handler of one call (see PigeonUnitReply.kt).
package com.mapbox.maps.mapbox_maps.pigeons

class _InteractionsListener {
    companion object {
        @JvmStatic fun a(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
    }
}

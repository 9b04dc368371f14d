// Stands for the mapbox_maps Flutter plugin's pigeon Flutter API GestureListener (no registry serves the plugin):
// map gestures (tap, long tap, scroll, ...) sent to Dart; each static is the reply handler of one call (see PigeonUnitReply.kt).
package com.mapbox.maps.mapbox_maps.pigeons

class GestureListener {
    companion object {
        @JvmStatic fun b(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun c(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun d(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun e(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
    }
}

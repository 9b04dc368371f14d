// Stands for the mapbox_maps Flutter plugin's pigeon Flutter API OnSnapshotStyleListener (no registry serves the plugin):
// snapshotter style events sent to Dart; each static is the reply handler of one call (see PigeonUnitReply.kt).
package com.mapbox.maps.mapbox_maps.pigeons

class OnSnapshotStyleListener {
    companion object {
        @JvmStatic fun b(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun c(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun d(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
        @JvmStatic fun e(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
    }
}

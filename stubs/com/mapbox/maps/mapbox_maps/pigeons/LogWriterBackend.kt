// Stands for the mapbox_maps Flutter plugin's pigeon Flutter API LogWriterBackend (no registry serves the plugin):
// SDK log lines sent to Dart; each static is the reply handler of one call (see PigeonUnitReply.kt).
package com.mapbox.maps.mapbox_maps.pigeons

class LogWriterBackend {
    companion object {
        @JvmStatic fun b(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
    }
}

// Stands for the mapbox_maps Flutter plugin's pigeon Flutter API PerformanceStatisticsListener (no registry serves the plugin):
// performance statistics sent to Dart; each static is the reply handler of one call (see PigeonUnitReply.kt).
package com.mapbox.maps.mapbox_maps.pigeons

class PerformanceStatisticsListener {
    companion object {
        @JvmStatic fun b(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) = decodeUnitReply(callback, channelName, reply)
    }
}

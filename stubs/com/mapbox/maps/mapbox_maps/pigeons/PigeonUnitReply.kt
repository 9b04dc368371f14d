// Stands for the reply decoding that the mapbox_maps Flutter plugin's pigeon Flutter APIs (no registry
// serves the plugin) run for each call that Dart answers with nothing: [] is success, [code, message,
// details] the plugin's FlutterError (here app.plugin.PlatformError, as in ViewportInternalKt), and
// no list at all a channel error for that call's channel.
@file:JvmName("PigeonUnitReplyKt")
package com.mapbox.maps.mapbox_maps.pigeons

import app.plugin.PlatformError

internal fun decodeUnitReply(callback: (Result<Unit>) -> Unit, channelName: String, reply: Any?) {
    if (reply is List<*>) {
        if (reply.size > 1) {
            callback(Result.failure(PlatformError(reply[0] as String, reply[1] as String, reply[2] as String?)))
        } else {
            callback(Result.success(Unit))
        }
    } else {
        callback(Result.failure(PlatformError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")))
    }
}

/** Completes a pigeon Unit callback: success when error is null, else a failure with it. */
fun completeUnit(callback: (Result<Unit>) -> Unit, error: Throwable?) {
    callback(if (error == null) Result.success(Unit) else Result.failure(error))
}

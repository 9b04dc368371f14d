// Stands for the mapbox_maps Flutter plugin's Extentions.kt (no registry serves the plugin): pixel
// conversions between Dart's logical pixels and the device's, by the display density.
@file:JvmName("ExtentionsKt")

package com.mapbox.maps.mapbox_maps

import android.content.Context

fun Double.toDevicePixels(context: Context): Float =
    (this * context.resources.displayMetrics.density).toFloat()

fun Float.toLogicalPixels(context: Context): Double =
    (this / context.resources.displayMetrics.density).toDouble()

/** As an Expected.Transformer of values: hands the value to the callback. */
fun transformValue(callback: functions.Callback, value: Any?): Any? {
    callback.success(value)
    return null
}

/** As an Expected.Transformer of errors: hands the error to the callback as an exception. */
fun transformError(callback: functions.Callback, error: Any?): Any? {
    callback.error(error as? Throwable ?: IllegalStateException(error.toString()))
    return null
}

/** The FeatureState builder block of a Dart state map: each entry becomes a state of that name. */
fun fillFeatureState(map: Map<*, *>, builder: com.mapbox.maps.interactions.FeatureState.Builder): Any {
    for ((key, value) in map) {
        builder.rawStateMap[key as String] = com.mapbox.bindgen.Value(value)
    }
    return Unit
}

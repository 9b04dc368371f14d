package app.dispatch

import camera.CameraUpdater

import com.mapbox.common.Cancelable

import kotlin.jvm.internal.Ref

/** Kind 0 stops a [CameraUpdater]; any other kind marks a [Ref.BooleanRef] as cancelled. */
class CameraCancelable(
    val target: Any?,
    val unitMethod: Int
) : Cancelable {

    override fun cancel() {
        when (unitMethod) {
            // The target must match the kind: a CameraUpdater for 0, a BooleanRef otherwise, or
            // the cast throws ClassCastException.
            0 -> (target as CameraUpdater).stopUpdatingCamera()
            else -> (target as Ref.BooleanRef).element = true
        }
    }
}

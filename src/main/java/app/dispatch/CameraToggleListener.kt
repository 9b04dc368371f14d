/*
 * Reacts to tracking changes: true starts camera updates, registers a cancelable that stops them
 * and reports TRACKING_STARTED with a follow update; false clears the cancelable and reports an
 * idle update. The handled flag is set first, and the delegate hears the new state last.
 */
package app.dispatch

import camera.CameraUpdater

import kotlin.jvm.internal.Ref

import tracking.TrackingReason

class CameraToggleListener(
    val handled: Ref.BooleanRef,
    val cameraUpdater: CameraUpdater,
    val tracker: CameraTracker,
    val delegate: com.mapbox.maps.mapbox_maps.a_2
) : TrackingToggle {

    override fun onTrackingChanged(shouldClip: Boolean) {
        handled.element = true

        if (shouldClip) {
            cameraUpdater.startUpdatingCamera()
            tracker.cancelable = CameraCancelable(cameraUpdater, 0)
            tracker.update(
                FollowCameraUpdate(cameraUpdater),
                TrackingReason.TRACKING_STARTED
            )
        } else {
            tracker.cancelable = null
            tracker.update(
                IdleCameraUpdate.INSTANCE,
                TrackingReason.TRACKING_STOPPED
            )
        }

        delegate.a(shouldClip)
    }
}

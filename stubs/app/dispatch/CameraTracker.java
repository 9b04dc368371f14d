// Stands for the Mapbox viewport plugin's camera state holder (no registry serves Mapbox), under the
// name the code gives it: the current camera update, the reason it was set, and the handle that
// cancels the camera updates it started.
package app.dispatch;

import com.mapbox.common.Cancelable;
import tracking.TrackingReason;

public class CameraTracker {
    private Cancelable cancelable;
    private Object current;
    private TrackingReason reason;

    public Cancelable getCancelable() {
        return cancelable;
    }

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /** update is a FollowCameraUpdate or IdleCameraUpdate.INSTANCE. */
    public void update(Object update, TrackingReason reason) {
        this.current = update;
        this.reason = reason;
    }

    public Object getCurrent() {
        return current;
    }

    public TrackingReason getReason() {
        return reason;
    }
}

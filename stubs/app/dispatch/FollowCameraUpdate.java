// Stands for the Mapbox viewport plugin's following camera state (no registry serves Mapbox), under
// the name the code gives it: the camera follows the target through its updater.
package app.dispatch;

import camera.CameraUpdater;

public final class FollowCameraUpdate {
    public final CameraUpdater updater;

    public FollowCameraUpdate(CameraUpdater updater) {
        this.updater = updater;
    }
}

// Stands for com.mapbox.maps.CameraChangedCoalesced of the Mapbox SDK (no registry serves it): the camera
// state after one or more camera changes in a frame.
package com.mapbox.maps;

public final class CameraChangedCoalesced {
    private final CameraState cameraState;

    public CameraChangedCoalesced(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    public CameraState getCameraState() {
        return cameraState;
    }
}

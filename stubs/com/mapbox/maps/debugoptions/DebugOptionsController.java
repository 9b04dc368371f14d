// Stands for the Mapbox SDK's debug options controller (no registry serves Mapbox): a is its camera-changed
// callback, which keeps the camera state its camera debug view shows.
package com.mapbox.maps.debugoptions;

import com.mapbox.maps.CameraChangedCoalesced;
import com.mapbox.maps.CameraState;

public class DebugOptionsController {
    private CameraState shownCameraState;

    public CameraState getShownCameraState() {
        return shownCameraState;
    }

    public static void a(DebugOptionsController controller, CameraChangedCoalesced cameraChanged) {
        controller.shownCameraState = cameraChanged.getCameraState();
    }
}

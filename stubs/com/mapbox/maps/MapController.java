// Stand-in for the Mapbox SDK's com.mapbox.maps.MapController (the map's plugin registry and camera events).
package com.mapbox.maps;

public abstract class MapController {
    public abstract Object getPlugin(String id);

    /** Its camera-changed callback: the listener is told the camera's new state. */
    public static void b(camera.CameraListener listener, CameraChangedCoalesced cameraChanged) {
        listener.onCameraChanged(cameraChanged.getCameraState());
    }
}

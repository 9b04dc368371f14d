// Stand-in for the Mapbox SDK's com.mapbox.maps.MapboxMap.
package com.mapbox.maps;

public abstract class MapboxMap {
    public abstract CameraState getCameraState();

    public abstract void setCamera(CameraOptions cameraOptions);
}

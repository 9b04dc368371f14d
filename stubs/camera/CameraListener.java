// Stands for the Mapbox SDK's camera change listener that MapController feeds (no registry serves
// Mapbox), named camera.CameraListener by the code: told the camera's new state.
package camera;

import com.mapbox.maps.CameraState;

public interface CameraListener {
    void onCameraChanged(CameraState cameraState);
}

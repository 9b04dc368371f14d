// Stand-in for the Mapbox viewport plugin's ViewportStateDataObserver (obfuscated as F7.m_2): told each new
// camera a viewport state computes; answers whether it is done observing.
package F7;

import com.mapbox.maps.CameraOptions;

public interface m_2 {
    boolean onNewData(CameraOptions cameraOptions);
}

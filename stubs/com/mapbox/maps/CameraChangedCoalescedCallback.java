// Stands for com.mapbox.maps.CameraChangedCoalescedCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface CameraChangedCoalescedCallback {
    void run(CameraChangedCoalesced cameraChanged);
}

// Stand-in for the Mapbox SDK's com.mapbox.maps.CameraState; only used as a value here.
package com.mapbox.maps;

public final class CameraState {
}

// Stands for com.mapbox.maps.CameraOptions of the Mapbox SDK (no registry serves it): where a camera should
// look; the tree only passes it on.
package com.mapbox.maps;

public final class CameraOptions {
}

// Stands for com.mapbox.maps.MapLoaded of the Mapbox SDK (no registry serves it): the map finished loading.
package com.mapbox.maps;

public final class MapLoaded {
}

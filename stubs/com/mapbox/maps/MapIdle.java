// Stands for com.mapbox.maps.MapIdle of the Mapbox SDK (no registry serves it): the map became idle.
package com.mapbox.maps;

public final class MapIdle {
}

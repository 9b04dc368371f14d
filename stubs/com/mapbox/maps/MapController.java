// Stand-in for the Mapbox SDK's com.mapbox.maps.MapController (the map's plugin registry).
package com.mapbox.maps;

public abstract class MapController {
    public abstract Object getPlugin(String id);
}

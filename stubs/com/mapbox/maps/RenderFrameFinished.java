// Stands for com.mapbox.maps.RenderFrameFinished of the Mapbox SDK (no registry serves it): one rendered
// frame's event.
package com.mapbox.maps;

public final class RenderFrameFinished {
}

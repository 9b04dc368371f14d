// Stands for com.mapbox.maps.renderer.RendererSetupErrorListener of the Mapbox SDK (no registry
// serves it).
package com.mapbox.maps.renderer;

public interface RendererSetupErrorListener {
    void onError(RendererError error);
}

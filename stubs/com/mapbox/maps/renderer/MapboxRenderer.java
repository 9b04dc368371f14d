// Stands for the Mapbox SDK's MapboxRenderer (no registry serves Mapbox): c is its render-frame-finished
// callback, which counts the frames rendered.
package com.mapbox.maps.renderer;

import com.mapbox.maps.RenderFrameFinished;

public class MapboxRenderer {
    private long framesRendered;

    public long getFramesRendered() {
        return framesRendered;
    }

    public static void c(MapboxRenderer renderer, RenderFrameFinished renderFrameFinished) {
        renderer.framesRendered++;
    }
}

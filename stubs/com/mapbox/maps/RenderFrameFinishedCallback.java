// Stands for com.mapbox.maps.RenderFrameFinishedCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

public interface RenderFrameFinishedCallback {
    void run(RenderFrameFinished renderFrameFinished);
}

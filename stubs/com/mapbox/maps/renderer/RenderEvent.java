// Stands for com.mapbox.maps.renderer.RenderEvent of the Mapbox SDK (no registry serves it): a task
// for the render thread, and whether it needs a frame drawn.
package com.mapbox.maps.renderer;

public final class RenderEvent {
    public final Runnable runnable;
    public final boolean needRender;

    public RenderEvent(Runnable runnable, boolean needRender) {
        this.runnable = runnable;
        this.needRender = needRender;
    }
}

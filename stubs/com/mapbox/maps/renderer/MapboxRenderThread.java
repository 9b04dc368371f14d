// Stands for com.mapbox.maps.renderer.MapboxRenderThread of the Mapbox SDK (no registry serves it):
// e is the body posted for a non-render event; it runs the event's task once the render thread is
// prepared, keeps it for later while paused, and drops it otherwise.
package com.mapbox.maps.renderer;

import java.util.LinkedList;

public class MapboxRenderThread {
    public volatile boolean renderThreadPrepared;
    public volatile boolean paused;
    public final LinkedList<RenderEvent> nonRenderEventQueue = new LinkedList<>();

    public static void e(MapboxRenderThread thread, RenderEvent event) {
        if (thread.renderThreadPrepared) {
            if (event.runnable != null) {
                event.runnable.run();
            }
        } else if (thread.paused) {
            thread.nonRenderEventQueue.add(event);
        }
    }
}

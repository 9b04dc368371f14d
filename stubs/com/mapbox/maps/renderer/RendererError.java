// Stands for com.mapbox.maps.renderer.RendererError of the Mapbox SDK (no registry serves it): an
// EGL error met while setting up the renderer.
package com.mapbox.maps.renderer;

public class RendererError {
    public final int eglErrorCode;

    public RendererError(int eglErrorCode) {
        this.eglErrorCode = eglErrorCode;
    }
}

// Stands for com.mapbox.maps.renderer.egl.EGLCore of the Mapbox SDK (no registry serves it): the
// bodies it posts to the main thread. a tells every registered listener of a new error; b hands a
// newly added listener the errors accumulated before it was added.
package com.mapbox.maps.renderer.egl;

import com.mapbox.maps.renderer.RendererError;
import com.mapbox.maps.renderer.RendererSetupErrorListener;
import java.util.HashSet;
import java.util.LinkedList;

public final class EGLCore {
    private EGLCore() {
    }

    public static void a(HashSet<?> listeners, RendererError error) {
        for (Object listener : listeners) {
            ((RendererSetupErrorListener) listener).onError(error);
        }
    }

    public static void b(LinkedList<?> errors, RendererSetupErrorListener listener) {
        for (Object error : errors) {
            listener.onError((RendererError) error);
        }
    }
}

// Stands for the mapbox_maps plugin's InteractionsController (no registry serves the plugin): e, f, g, i, j
// and k are the reply callbacks `{ _ -> }` of its six onInteraction calls to Dart, which ignore the answer.
package com.mapbox.maps.mapbox_maps;

public final class InteractionsController {
    private InteractionsController() {
    }

    public static Object e(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object f(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object g(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object i(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object j(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object k(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}

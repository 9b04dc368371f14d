// Stands for the mapbox_maps plugin's GestureController (no registry serves the plugin): a, b, e and f are the
// reply callbacks of its gesture events to Dart (tap, long tap, scroll...), which ignore the answer.
package com.mapbox.maps.mapbox_maps;

public final class GestureController {
    private GestureController() {
    }

    public static Object a(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object b(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object e(Object result) {
        return kotlin.Unit.INSTANCE;
    }

    public static Object f(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}

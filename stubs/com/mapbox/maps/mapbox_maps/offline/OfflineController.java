// Stands for the mapbox_maps plugin's OfflineController (no registry serves the plugin): f turns the metadata
// Value of a style pack into the text handed to Dart.
package com.mapbox.maps.mapbox_maps.offline;

import com.mapbox.bindgen.Value;

public final class OfflineController {
    private OfflineController() {
    }

    public static Object f(Value metadata) {
        return metadata.toString();
    }
}

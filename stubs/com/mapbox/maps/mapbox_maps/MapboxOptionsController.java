// Stands for the mapbox_maps plugin's MapboxOptionsController (no registry serves the plugin).
package com.mapbox.maps.mapbox_maps;

import com.mapbox.bindgen.Expected;
import functions.Callback;

public class MapboxOptionsController {
    public static void onOptionsOperationResult(Callback callback, Expected expected) {
        MapInterfaceController.forward(callback, expected);
    }
}

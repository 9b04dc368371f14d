// Stands for the mapbox_maps plugin's OfflineController (no registry serves the plugin): f turns the metadata
// Value of a style pack into the text handed to Dart; q sends one style pack load progress to the event
// sink of that style, if Dart listens to it.
package com.mapbox.maps.mapbox_maps.offline;

import com.mapbox.bindgen.Value;
import com.mapbox.maps.StylePackLoadProgress;
import io.flutter.plugin.common.EventChannel;
import java.util.HashMap;

public final class OfflineController {
    public final HashMap<String, EventChannel.EventSink> progressHandlers = new HashMap<>();

    private OfflineController() {
    }

    public static Object f(Value metadata) {
        return metadata.toString();
    }

    public static void q(OfflineController controller, String styleUri, StylePackLoadProgress progress) {
        EventChannel.EventSink sink = controller.progressHandlers.get(styleUri);
        if (sink != null) {
            sink.success(progress.toList());
        }
    }
}

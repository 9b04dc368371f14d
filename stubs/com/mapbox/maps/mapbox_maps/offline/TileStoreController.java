// Stands for the mapbox_maps plugin's TileStoreController (no registry serves the plugin): the event sinks
// of tile region load and estimate progress by region id; t and u are the posted bodies that send one
// progress to Dart and end the stream once every required resource is done.
package com.mapbox.maps.mapbox_maps.offline;

import com.mapbox.common.TileRegionEstimateProgress;
import com.mapbox.common.TileRegionLoadProgress;
import io.flutter.plugin.common.EventChannel;
import java.util.HashMap;

public final class TileStoreController {
    public final HashMap<String, EventChannel.EventSink> loadProgressHandlers = new HashMap<>();
    public final HashMap<String, EventChannel.EventSink> estimateProgressHandlers = new HashMap<>();

    public static void t(TileStoreController controller, String id, TileRegionLoadProgress progress) {
        EventChannel.EventSink sink = controller.loadProgressHandlers.get(id);
        if (sink == null) {
            return;
        }
        sink.success(progress.toList());
        if (progress.completedResourceCount == progress.requiredResourceCount) {
            sink.endOfStream();
        }
    }

    public static void u(TileStoreController controller, String id, TileRegionEstimateProgress progress) {
        EventChannel.EventSink sink = controller.estimateProgressHandlers.get(id);
        if (sink == null) {
            return;
        }
        sink.success(progress.toList());
        if (progress.completedResourceCount == progress.requiredResourceCount) {
            sink.endOfStream();
        }
    }
}

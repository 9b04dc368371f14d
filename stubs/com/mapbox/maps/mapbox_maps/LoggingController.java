// Stands for the mapbox_maps plugin's LoggingController (no registry serves the plugin): the Mapbox
// log writer that forwards each log line to Dart through the pigeon LogWriterBackend channel.
// a is the body its writeLog posts to the main thread; b the reply callback that ignores the answer.
package com.mapbox.maps.mapbox_maps;

import com.mapbox.common.LoggingLevel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.Arrays;

public final class LoggingController {
    private static BasicMessageChannel<Object> backend;

    private LoggingController() {
    }

    public static void setup(BinaryMessenger messenger) {
        backend = new BasicMessageChannel<>(messenger,
                "dev.flutter.pigeon.mapbox_maps_flutter.LogWriterBackend.writeLog", StandardMessageCodec.INSTANCE);
    }

    /** The level goes as its pigeon raw value (debug 0, info 1, warning 2, error 3). */
    public static void a(LoggingLevel level, String message) {
        if (backend != null) {
            backend.send(Arrays.asList(level.ordinal(), message), reply -> { });
        }
    }

    public static Object b(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}

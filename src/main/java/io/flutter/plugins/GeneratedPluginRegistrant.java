package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds every plugin of the app to the engine; FlutterActivity calls it when it configures its engine. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.sqlite.plugin.SqlitePlugin());
    }
}

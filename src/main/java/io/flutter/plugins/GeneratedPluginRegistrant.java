package io.flutter.plugins;

import dolby.messages.DolbyCheckerPlugin;
import io.flutter.embedding.engine.FlutterEngine;

/** Adds every plugin of the app to the engine; FlutterActivity calls it when it configures its engine. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new lorvevel.connector.LorvevelConnectorPlugin());
        flutterEngine.getPlugins().add(new bluetooth.classic.BluetoothClassicPlugin());
        flutterEngine.getPlugins().add(new DolbyCheckerPlugin());
        flutterEngine.getPlugins().add(new geofencing.GeofencingPlugin());
        flutterEngine.getPlugins().add(new app.plugin.SoundPersonalizationPlugin());
        flutterEngine.getPlugins().add(new app.sqlite.plugin.SqlitePlugin());
    }
}

// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine: it holds the Dart
// executor (the binary messenger) and the plugins added to it, attaching each to the engine and, once
// an activity is attached, to that activity; like the engine, it starts the Flutter loader and creates the
// localization channel and plugin. No Dart code runs: the Dart side is the console (stubs/console).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import app.locale.LocaleHelper;
import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.LocalizationChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;
    // The localization plugin (the app's LocaleHelper) on the engine's "flutter/localization" channel.
    private final LocaleHelper localizationPlugin;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
        // Like the engine, it starts the Flutter loader that finds the Dart bundle and its assets.
        FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        loader.startInitialization(this.context);
        loader.ensureInitializationComplete(this.context, null);
        this.pluginBinding = new FlutterPlugin.FlutterPluginBinding(this.context, this, dartExecutor);
        this.localizationPlugin = new LocaleHelper(context, new LocalizationChannel(dartExecutor));
    }

    public LocaleHelper getLocalizationPlugin() {
        return localizationPlugin;
    }

    /** With automaticallyRegisterPlugins, the app's GeneratedPluginRegistrant adds its plugins, as in Flutter. */
    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this(context);
        if (automaticallyRegisterPlugins) {
            try {
                Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                        .getDeclaredMethod("registerWith", FlutterEngine.class)
                        .invoke(null, this);
            } catch (ReflectiveOperationException e) {
                android.util.Log.w("FlutterEngine", "Tried to automatically register plugins with FlutterEngine but could not find or invoke the GeneratedPluginRegistrant.", e);
            }
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    private final PluginRegistry registry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }

        @Override
        public void removeAll() {
            detachFromActivity();
            for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
                plugin.onDetachedFromEngine(pluginBinding);
            }
            plugins.clear();
        }
    };

    public PluginRegistry getPlugins() {
        return registry;
    }

    /** Attaches the activity that hosts the engine to every activity-aware plugin. */
    public void attachToActivity(Activity activity) {
        activityBinding = () -> activity;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        activityBinding = null;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    public void destroy() {
        registry.removeAll();
        dartExecutor.onDetachedFromJNI();
    }
}

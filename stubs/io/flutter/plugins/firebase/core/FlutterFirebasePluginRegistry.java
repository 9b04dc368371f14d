// Stand-in for FlutterFire firebase_core's io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry:
// the constants of every registered FlutterFire plugin for an app, keyed by the plugin's channel. No
// FlutterFire plugin registers itself in this tree, so the map it completes with is empty.
package io.flutter.plugins.firebase.core;

import completion.CompletionSource;
import completion.Task;
import firebasecore.CoreApp;
import java.util.HashMap;
import java.util.Map;

public final class FlutterFirebasePluginRegistry {
    private static final Map<String, Object> registeredPlugins = new HashMap<>();

    public static Task getPluginConstantsForFirebaseApp(CoreApp app) {
        CompletionSource source = new CompletionSource();
        source.setResult(new HashMap<String, Object>(registeredPlugins));
        return source.task;
    }
}

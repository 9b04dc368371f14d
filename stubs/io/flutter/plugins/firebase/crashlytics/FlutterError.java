// Stand-in for FlutterFire firebase_crashlytics' io.flutter.plugins.firebase.crashlytics.FlutterError: the
// exception that carries an error reported from Dart.
package io.flutter.plugins.firebase.crashlytics;

public class FlutterError extends Exception {
    public FlutterError(String message) {
        super(message);
    }
}

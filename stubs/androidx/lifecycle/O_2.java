// Stand-in for the sqlite3_flutter_libs plugin's method call handler (shipped under the obfuscated name
// androidx.lifecycle.O_2). The Dart side calls the channel only when opening the bundled sqlite3 library
// failed on an old Android version: loading the library from Java first lets Dart's open succeed, so any
// call loads it and answers with no value.
package androidx.lifecycle;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class O_2 implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        System.loadLibrary("sqlite3");
        result.success(null);
    }
}

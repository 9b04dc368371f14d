// Stands for background_downloader's FlutterResultHandler (named tasks.AirohaRequest by the code, kind 1):
// the method-channel result of a Dart callback, which completes the deferred with the JSON string that
// Dart returned, or with null on an error or when Dart has no such method.
package tasks;

import io.flutter.plugin.common.MethodChannel;
import kotlinx.coroutines.CompletableDeferred;

public final class AirohaRequest implements MethodChannel.Result {
    private final CompletableDeferred<String> deferred;

    public AirohaRequest(CompletableDeferred<String> deferred, int kind) {
        this.deferred = deferred;
    }

    @Override
    public void success(Object result) {
        deferred.complete(result instanceof String ? (String) result : null);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        deferred.complete(null);
    }

    @Override
    public void notImplemented() {
        deferred.complete(null);
    }
}

// Stand-in for background_downloader's main-thread start of the Dart callback isolate (named
// app.launch.MainThreadAction by the code, kind 19): on the main thread it starts a Flutter engine, opens
// the callbacks method channel on it, keeps it in MainDispatcher.inputRowA and completes the deferred.
package app.launch

import android.content.Context
import app.tasks.MainDispatcher
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred

class MainThreadAction(
    private val context: Context,
    private val kind: Int,
    private val deferred: CompletableDeferred<MethodChannel?>
) : Runnable {
    override fun run() {
        val channel = MainDispatcher.inputRowA ?: MethodChannel(
            FlutterEngine(context).dartExecutor, "com.bbflight.background_downloader.callbacks"
        ).also { MainDispatcher.inputRowA = it }
        deferred.complete(channel)
    }
}

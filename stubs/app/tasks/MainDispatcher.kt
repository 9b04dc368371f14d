// Stand-in for background_downloader's Callbacks state (named app.tasks.MainDispatcher by the code): the
// mutex that serialises callback calls and inputRowA, the method channel to the Dart callback isolate once
// it is made.
package app.tasks

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.sync.Mutex

object MainDispatcher {
    @JvmField val mutex = Mutex()
    @JvmField @Volatile var inputRowA: MethodChannel? = null
}

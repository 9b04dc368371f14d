/*
 * Routes debug and info text to LogTask on the main thread, which Flutter platform channels
 * require. Calls from other threads are posted to a main-looper Handler.
 */
package app.plugin

import android.os.Handler
import android.os.Looper

object SoundLogger {
    /**
     * Volatile, so background decoding threads see the latest logger.
     */
    @Volatile
    var logger : EngineMessenger? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun debug(text : String) {
        runOnMainThread(LogTask(text, 2))
    }

    fun info(text : String) {
        runOnMainThread(LogTask(text, 0))
    }

    private fun runOnMainThread(task : () -> Unit) {
        if (Looper.getMainLooper().isCurrentThread) {
            task()
        } else {
            mainHandler.post { task() }
        }
    }
}

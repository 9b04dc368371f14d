/*
 * Sends log messages to the Dart side without blocking the caller. Each method launches a
 * coroutine on the main dispatcher that sends the message through a helper, so the call returns at
 * once. Debug, error and info messages go through top-level emit functions, and warnings go
 * through WarningLogSender. All of them read the channel settings from api.
 */
package lorvevel.connector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PluginLogger(
    internal val api: PluginConfig,
) {
    /**
     * Each logger has one scope bound to the main thread, and every channel send below runs there.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun logDebug(message: String) {
        scope.launch {
            emitDebug(this@PluginLogger, message)
        }
    }

    fun logError(message: String) {
        scope.launch {
            emitError(this@PluginLogger, message)
        }
    }

    fun logInfo(message: String) {
        scope.launch {
            emitInfo(this@PluginLogger, message)
        }
    }

    fun logWarning(message: String) {
        scope.launch {
            WarningLogSender(this@PluginLogger, message).send()
        }
    }

}

/*
 * Suspends until the pending disconnect is resumed through releaseConnection. It stores the
 * continuation where other code can resume it and clears it on cancellation. If the SDK throws,
 * the continuation is resumed immediately.
 */
package lorvevel.connector

import kotlinx.coroutines.suspendCancellableCoroutine
import lorvevel.device.control.LorvevelSdkManager

internal suspend fun ConnectionManager.disconnectCoroutine() {
    suspendCancellableCoroutine { cont ->
        this.disconnectContinuation = cont
        cont.invokeOnCancellation { this.disconnectContinuation = null }
        try {
            LorvevelSdkManager.INSTANCE?.connector?.disconnect()
        } catch (e: Exception) {
            logger?.logError("ConnectionManager Error disconnect(), message: ${e.message}")
            // Resume the waiting continuation so the disconnect does not hang.
            releaseConnection(false)
        }
    }
}

/*
 * Runs one connect attempt at a time under the manager's mutex. If the manager is already
 * connected to the same device, it reports success at once. Otherwise it waits up to five seconds
 * for connectJob to be completed. The deferred is published in connectJob so other code can end
 * the wait, and it is cleared afterwards whatever the outcome.
 */
package lorvevel.connector

import com.lorvevel.sdk.api.device.LorvevelDevice
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * @param callback called with Result<Unit>.
 */
internal suspend fun ConnectionManager.connectWithWatchdog(
    device: LorvevelDevice,
    callback: CallbackAdapter,
    serviceUuid: UUID?,
) {
    mutex.withLock {
        try {
            // Already connected to this device: report success right away.
            val sdkReportedConnected = withContext(Dispatchers.Main) {
                isConnectedToTarget(device, callback)
            }
            if (sdkReportedConnected) return@withLock

            val connectStatusChangeDeferred = CompletableDeferred<Unit>().also { connectJob = it }
            try {
                val connectTimeoutDeadline = 5000L;
                withTimeout(connectTimeoutDeadline) {
                    connectAndWait(connectStatusChangeDeferred, device, serviceUuid, callback)
                }
            } catch (e: TimeoutCancellationException) {
                // A timeout is only logged and is not reported to callback again.
                logger?.logError("ConnectionManager Connect watchdog fired after 5s; no SDK status received, error: ${e.message}")
            } finally {
                connectJob = null
            }
        } catch (e: Exception) {
            // Other exceptions, including ones raised during the main-thread dispatch, are
            // reported through connectErrorReport on the main thread.
            logger?.logError("ConnectionManager withContext.Dispatchers.Main, error: ${e.message}")
            withContext(Dispatchers.Main) {
                connectErrorReport(callback, e)
            }
        }
    }
}

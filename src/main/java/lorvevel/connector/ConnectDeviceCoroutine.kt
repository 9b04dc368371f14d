package lorvevel.connector

import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.utils.ConnectionUUID
import java.util.UUID
import lorvevel.device.control.LorvevelSdkManager
import util.isConnected

/**
 * Connects [device], first dropping an existing connection, and reports the
 * outcome to [callback].
 */
internal suspend fun ConnectionManager.connectDevice(
    device: LorvevelDevice,
    connectionUuid: UUID?,
    callback: (Result<Unit>) -> Any?,
) {
    if (isConnected(stateFlow.value)) {
        // Drop the existing connection first.
        disconnectWithTimeout(this)
    }
    try {
        val sdkManager = LorvevelSdkManager.INSTANCE
        if (sdkManager?.connector == null) throw IllegalStateException("SDK connector is not available")
        sdkManager?.connector?.connectionFactory?.prepare()
        if (connectionUuid != null) {
            sdkManager?.connector?.connectWithUuid(device, ConnectionUUID(connectionUuid))
        } else {
            sdkManager?.connector?.connect(device)
        }
        // Reached only when the SDK instance and connector are present.
        callback(Result.success(Unit))
    } catch (e: Exception) {
        logger?.logError("ConnectionManager performConnect error: $e...")
        stateHolder.value = null
        // Completing connectJob lets a caller blocked in connectAndWait return now instead of
        // waiting out the watchdog.
        connectJob?.complete(Unit)
        callback(
            Result.failure<Unit>(PluginException(
                ErrorCode.COULD_NOT_CONNECT.code, "Could not connect to device: ${e.message}", "connect")),
        )
    }
}

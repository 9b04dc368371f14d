/*
 * Calls onResult with success and returns true only when connected and the stored deviceId equals
 * the device's targetAddr. Otherwise onResult is not called.
 */
package lorvevel.connector

import com.lorvevel.sdk.api.device.LorvevelDevice
import util.isConnected

internal fun ConnectionManager.isConnectedToTarget(
    device: LorvevelDevice,
    onResult: (Result<Unit>) -> Any?,
): Boolean {
    val d = device.targetAddr
    val s = stateFlow.value
    return if (isConnected(s) && s?.deviceId == d) {
        onResult(Result.success(Unit))
        true
    } else {
        false
    }
}

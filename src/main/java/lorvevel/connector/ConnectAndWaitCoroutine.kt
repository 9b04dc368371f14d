package lorvevel.connector

import com.lorvevel.sdk.api.device.LorvevelDevice
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the connect on the main thread, then waits until [job] completes.
 */
internal suspend fun ConnectionManager.connectAndWait(
    job: CompletableDeferred<Unit>,
    device: LorvevelDevice,
    serviceUuid: UUID?,
    onResult: (Result<Unit>) -> Any?,
) {
    withContext(Dispatchers.Main) { connectDevice(device, serviceUuid, onResult) }
    // Returns once job is completed, as connectDevice's failure path does; otherwise only the
    // caller's timeout ends it.
    job.await()
}

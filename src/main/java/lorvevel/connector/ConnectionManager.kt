package lorvevel.connector

import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout

/**
 * Coordinator for the Lorvevel device connection lifecycle.
 *
 * Holds the connection coroutine scope, the connection state flow, and the
 * job / continuation handles that resume pending connect / disconnect
 * coroutines.
 */
class ConnectionManager(val logger: PluginLogger?) : CleanupCallback {

    /**
     * Scope backed by a single-threaded executor; cancelled on [shutdown].
     */
    private val executor = Executors.newSingleThreadExecutor()

    val scope: CoroutineScope = CoroutineScope(
        executor.asCoroutineDispatcher() + SupervisorJob(),
    )

    /**
     * Serialises connect attempts.
     */
    val mutex = Mutex()

    /**
     * Connection state; null when not connected.
     */
    internal val stateHolder = MutableStateFlow<DeviceInfo?>(null)
    /**
     * Read-only view for callers; writes go through stateHolder.
     */
    val stateFlow: StateFlow<DeviceInfo?> = stateHolder.asStateFlow()

    /**
     * Awaited by a pending connect until it completes.
     */
    @Volatile
    var connectJob: CompletableDeferred<Unit>? = null

    /**
     * Continuation of a pending disconnect.
     */
    @Volatile
    var disconnectContinuation: CancellableContinuation<Unit>? = null

    /**
     * Resumes a pending [disconnectContinuation] and, if [flushState] is set,
     * clears the state.
     */
    fun releaseConnection(flushState: Boolean = false) {
        // Taken and cleared before resuming, so this path resumes a continuation at most once.
        val continuation = disconnectContinuation
        disconnectContinuation = null
        if (flushState) {
            stateHolder.value = null
        }
        continuation?.let {
            // A cancelled or already resumed continuation is skipped; the catch covers it
            // finishing between the check and resume.
            if (!it.isActive) return
            try { it.resume(Unit) }
            catch (e: IllegalStateException) { }
        }
    }

    /** The plugin's release of resources ends the connection work through [shutdown]. */
    override fun cleanup() = shutdown()

    /**
     * Completes the pending connect, resumes the pending disconnect and clears state first, so no
     * awaiter stays suspended.
     */
    fun shutdown() {
        connectJob?.complete(Unit)
        connectJob = null
        stateHolder.value = null
        disconnectContinuation?.let {
            disconnectContinuation = null
            if (it.isActive) {
                try { it.resume(Unit) }
                catch (e: IllegalStateException) { }
            }
        }
        // Cancelled last; a cancelled scope cannot launch new work afterwards.
        scope.cancel()
        executor.shutdown()
    }

    /**
     * Disconnects, waiting at most a fixed interval, then releases the
     * connection whatever the outcome.
     */
    suspend fun disconnectWithTimeout(connectionManager: ConnectionManager) {
        try {
            // Disconnect is given a generous 2000 ms; it is not a strict limit.
            withTimeout(2000L) { connectionManager.disconnectCoroutine() } // THIS IS A SUSPEND call.
        } catch (e: TimeoutCancellationException) {
            connectionManager.logger?.logError("ConnectionManager Disconnect Timeout! Moving on, message: ${e.message}")
        } finally {
            // Runs on success, timeout or error, resuming any continuation still pending; state is
            // kept because flushState is false.
            connectionManager.releaseConnection(flushState = false)
        }
    }
}

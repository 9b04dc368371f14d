// Stand-in for FlutterFire firebase_performance's plugin state (renamed perfbridge.PerformancePluginHandler):
// the traces and HTTP metrics that Dart holds by id, the next ids, and how a failed call is answered.
package perfbridge

import com.google.firebase.perf.metrics.Trace
import perfmetrics.HttpMetricRecorder

object PerformancePluginHandler {
    @JvmField var nextTraceId = 0
    @JvmField var nextMetricId = 0
    @JvmField val traces = HashMap<Int, Trace>()
    @JvmField val httpMetrics = HashMap<Int, HttpMetricRecorder>()

    @JvmStatic
    fun reportError(callback: (Result<Long>) -> Unit, e: Exception) = callback(Result.failure(e))
}

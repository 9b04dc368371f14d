// Stand-in for Firebase Performance's HttpMetric (renamed perfmetrics.HttpMetricRecorder): one network request's
// metric, its builder (URL, method, request start in microseconds) and its timer.
package perfmetrics

import com.google.firebase.perf.util.l_2
import perftransport.TransportHub

class HttpMetricRecorder(url: String, method: String, transport: TransportHub, @JvmField val timer: l_2) {
    class Builder(val url: String, val method: String, val transport: TransportHub) {
        var requestStart: Long? = null
            private set

        fun setRequestStart(micros: Long): Builder {
            requestStart = micros
            return this
        }
    }

    @JvmField val builder = Builder(url, method, transport)
}

// Stand-in for Firebase Performance's TransportManager (renamed perftransport.TransportHub): the process-wide
// sender of finished traces and network request metrics, which metrics are built with. dispatch is its
// synchronous log: with no Firelog transport here, each metric is kept with the app's process state, in order.
package perftransport

import perfmetrics.ProcessState
import perfproto.PerfMetric

class TransportHub {
    val pending = ArrayList<Pair<PerfMetric, ProcessState>>()

    @Synchronized
    fun dispatch(builder: PerfMetric.Builder, state: ProcessState) {
        pending.add(Pair(builder.build(), state))
    }

    companion object {
        @JvmField val shared = TransportHub()
    }
}

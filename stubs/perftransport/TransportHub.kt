// Stand-in for Firebase Performance's TransportManager (renamed perftransport.TransportHub): the process-wide
// sender of finished traces and network request metrics, which metrics are built with.
package perftransport

class TransportHub {
    companion object {
        @JvmField val shared = TransportHub()
    }
}

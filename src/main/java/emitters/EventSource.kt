package emitters

import registration.NamedListener

/** Something listeners register with. */
interface EventSource {
    fun register(listener: NamedListener)
}

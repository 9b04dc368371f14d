package emitters

import registration.NamedListener

/** Something listeners register with. */
interface EventEmitter {
    fun register(listener: NamedListener)
}

package registration

import listeners.Listener

/** A listener together with the class name it is registered under. */
class NamedListener(@JvmField val className: String, @JvmField val listener: Listener)

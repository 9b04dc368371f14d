package listeners

/** A listener registered under a class name through [registration.NamedListener]. */
interface Listener

package geofencing

/**
 * Error reported by the Geofencing API.
 */
class GeofencingError(val code: String, override val message: String?, val details: String?) : Throwable()

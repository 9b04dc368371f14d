package geofencing

/** The transitions the plugin reports: entering or leaving a geofence. */
enum class GeofenceTransition(val raw: Int) {
    ENTER(0),
    EXIT(1);
}

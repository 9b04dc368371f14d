/*
 * Pairs a transition with the geofences it affects, a list that may be null. Equality, hashing and
 * the text form all follow the two-value list from toValueList, so geofence order matters when two
 * events are compared.
 */
package geofencing

// Geofencing event with the affected geofences and their transition.
class GeofencingEvent(val geofences: List<Geofence>?, val geofenceTransition: GeofenceTransition) {

    fun toValueList(): List<Any?> {
        return listOf(
            geofences,
            geofenceTransition,
        )
    }

    override fun equals(other: Any?): Boolean {
        return if (other is GeofencingEvent) {
            if (this === other) {
                true
            } else {
                toValueList() == other.toValueList()
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int = toValueList().hashCode()

    override fun toString(): String {
        return "GeofencingEvent(geofences=$geofences, geofenceTransition=$geofenceTransition)"
    }
}

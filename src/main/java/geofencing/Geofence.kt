/*
 * Holds one circular geofence received over the channel: id, center latitude and longitude, and
 * radius. Equality and hashing both use the ordered four-value list from toValueList.
 */
package geofencing

// Specific geofence used by the API.
class Geofence(val id: String, val latitude: Double, val longitude: Double, val radius: Double) {

    fun toValueList(): List<Any?> {
        return listOf(
            id,
            latitude,
            longitude,
            radius,
        )
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Geofence) {
            if (this === other) {
                true
            } else {
                // Doubles compare boxed here, so 0.0 and -0.0 differ and NaN matches NaN.
                toValueList() == other.toValueList()
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int = toValueList().hashCode()

    override fun toString(): String {
        return "Geofence(id=$id, latitude=$latitude, longitude=$longitude, radius=$radius)"
    }
}

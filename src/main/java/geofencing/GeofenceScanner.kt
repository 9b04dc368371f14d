package geofencing

/**
 * Geofencing state that the pigeon reply handlers of the geofencing Flutter API (ChannelMessageHandler
 * ids 22 to 24) read before they finish; they only touch it, so it holds no more than the mode field.
 */
object GeofenceScanner {
    @JvmStatic
    var scanMode: Int = 0
}

package geofencing

import G4.j
import java.util.concurrent.ConcurrentLinkedQueue

/** Geofencing events that GeofencingService received and the Dart side has not been sent yet. */
object PendingEvents {
    @JvmField
    val events = ConcurrentLinkedQueue<j>()
}

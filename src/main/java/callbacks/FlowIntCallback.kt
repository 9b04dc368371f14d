package callbacks

import com.galvemex.chb.geofencing.GeofencingService

/**
 * A callback that GeofencingService leaves with the background engine; `kind` selects what it does.
 * Kind 5 ends the start command that started the engine, once the engine has been disposed.
 */
class FlowIntCallback(private val service: GeofencingService, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            5 -> service.decrementStartCount()
        }
    }
}

package geofencing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvemex.chb.geofencing.GeofencingBroadcastReceiver
import com.google.android.gms.location.GeofencingClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.google.android.gms.location.Geofence as LocationGeofence

/**
 * The geofencing plugin: GeofencingApi's handlers run on it, it keeps the geofences that Dart adds
 * until startBackgroundLocationScan registers them with Play services, and it sends the queued
 * geofencing events to Dart.
 */
class GeofencingPlugin : FlutterPlugin {
    enum class InitializationState { NONE, FULL, BACKGROUND_ONLY }

    enum class ErrorCode {
        INTERNAL_ERROR,
        CONCURRENT_PLUGIN_INITIALIZATION,
        GEOFENCING_API_NOT_AVAILABLE,
        GEOFENCING_API_NOT_AVAILABLE_YET,
        PERMISSION_DENIED,
        MAXIMUM_NUMBER_OF_GEOFENCES_REACHED,
        GEOFENCE_ID_ALREADY_IN_USE,
        GEOFENCE_LIST_EMPTY,
        INVALID_BACKGROUND_ENTRY_POINT;

        val code: String get() = name
    }

    /** Log lines for the Dart side, posted to the main thread. */
    class Logger(private val api: GeofencingFlutterApi) : Handler(Looper.getMainLooper()) {
        fun log(message: String) = api.log(message)

        fun clear() = api.clear()
    }

    var context: Context? = null
    var logger: Logger? = null
    var isInitialized = false
    val geofences = LinkedHashMap<String, LocationGeofence>()
    var geofencingClient: GeofencingClient? = null
    private var eventsApi: GeofencingEventsFlutterApi? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        logger = Logger(GeofencingFlutterApi(binding.binaryMessenger))
        eventsApi = GeofencingEventsFlutterApi(binding.binaryMessenger)
        GeofencingApi.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        GeofencingApi.setUp(binding.binaryMessenger, null)
        if (activePlugin === this) {
            activePlugin = null
        }
        context = null
        logger = null
        eventsApi = null
    }

    /** The intent Play services sends on a transition; the same one adds and removes the geofences. */
    fun geofencePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, GeofencingBroadcastReceiver::class.java)
        return PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /** Sends every queued enter or exit event to Dart, oldest first. */
    fun sendPendingEvents() {
        val api = eventsApi ?: return
        while (true) {
            val event = PendingEvents.events.poll() ?: break
            val transition = when (event.b) {
                LocationGeofence.GEOFENCE_TRANSITION_ENTER -> GeofenceTransition.ENTER
                LocationGeofence.GEOFENCE_TRANSITION_EXIT -> GeofenceTransition.EXIT
                else -> continue
            }
            val geofences = event.triggeringGeofences?.map {
                Geofence(it.requestId, it.latitude, it.longitude, it.radius.toDouble())
            }
            api.onGeofencingEvent(GeofencingEvent(geofences, transition))
        }
    }

    companion object {
        var initializationState = InitializationState.NONE

        /** The plugin whose Dart side processes events (set by startEventProcessing under FULL). */
        var activePlugin: GeofencingPlugin? = null
    }
}

/*
 * Turns a forwarded geofencing broadcast into an event, queues it and makes sure something on the
 * Dart side will consume it. onStartCommand unwraps the inner intent, reads the error code, the
 * transition and the serialized geofence list, and passes them to j. Events whose a field is -1
 * and whose b field is 1 or 2 go into PendingEvents.events. startBackgroundEngine then hands the
 * queue to an active plugin, reuses a running engine, or launches a new Flutter engine at a stored
 * entry point.
 */
package com.galvemex.chb.geofencing

import io.flutter.embedding.engine.FlutterEngine
import D4.x_2
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import G4.j
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import background.BackgroundEngineManager
import callbacks.FlowIntCallback
import geofencing.GeofencingPlugin
import geofencing.PendingEvents

class GeofencingService : Service() {
    /**
     * Each rejected start decrements it, and the service stops itself only when the count falls
     * back to zero.
     */
    var startCount = 0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("GeofencingService", "Service started...")
        startCount += 1

        if (intent != null) {
            // This is the original geofencing broadcast, stored under this key by
            // GeofencingBroadcastReceiver.
            val geofenceIntent = intent.getParcelableExtra<Intent>("com.galvemex.chb.geofencing.EXTRA_GEOFENCING_EVENT_INTENT")

            if (geofenceIntent == null) {
                Log.e("GeofencingService", "Invalid geofencing event intent")
                decrementStartCount()
                return START_NOT_STICKY
            }

            val errorCode = geofenceIntent.getIntExtra(
                "gms_error_code", -1
            )
            var geofenceTransition = geofenceIntent.getIntExtra(
                "com.google.android.location.intent.extra.transition", -1
            )

            // Keep only enter (1), exit (2) and dwell (4) transitions
            if (geofenceTransition != -1) {
                // A missing extra stays -1 from the default, and any value outside 1, 2 and 4,
                // such as 3, is also mapped to -1.
                geofenceTransition = when (geofenceTransition) {
                    1, 2 -> geofenceTransition
                    4 -> geofenceTransition
                    else -> -1
                }
            }

            @Suppress("DEPRECATION")
            val triggeringGeofences = (geofenceIntent.getSerializableExtra(
                    "com.google.android.location.intent.extra.geofence_list"
            ) as ArrayList<ByteArray>?)?.map { byteArray ->
                val parcel = Parcel.obtain()
                // Each entry is a marshalled Parcel: the bytes are copied in and the position is
                // rewound to 0 so CREATOR reads from the start, and the parcel is recycled after
                // reading.
                parcel.unmarshall(byteArray, 0, byteArray.size)
                parcel.setDataPosition(0)

                x_2.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
            }

            val triggeringLocation = geofenceIntent.getParcelableExtra<Location>(
                "com.google.android.location.intent.extra.triggering_location"
            )

            // With no geofences and no error code, no event is built and the start ends as an
            // invalid event.
            val geofencingEvent = if (triggeringGeofences != null || errorCode != -1) {
                j(triggeringGeofences, errorCode, geofenceTransition)
            } else {
                null
            }

            if (geofencingEvent != null && geofencingEvent.a == -1) {
                val transition = geofencingEvent.b

                // A dwell of 4 passes the filter above but is not queued; it is logged as
                // unexpected.
                if (transition == 1 ||
                    transition == 2
                ) {

                    PendingEvents.events.add(geofencingEvent)

                    // True means this start is done, while false means a new engine was launched
                    // and the count stays raised.
                    if (startBackgroundEngine()) {
                        decrementStartCount()
                    }

                    return START_NOT_STICKY
                }

                Log.w("GeofencingService", "Unexpected geofence transition $transition")
                decrementStartCount()
                return START_NOT_STICKY
            }

            Log.e("GeofencingService", "Invalid geofencing event")
            decrementStartCount()
        } else {
            Log.e("GeofencingService", "Invalid intent")
            decrementStartCount()
        }

        return START_NOT_STICKY
    }

    /**
     * Returns true when no new engine is started, because an active plugin took the queue, an
     * engine is already running Dart, or no entry point is stored. Returns false after launching
     * one.
     */
    fun startBackgroundEngine(): Boolean {
        GeofencingPlugin.activePlugin?.apply {
            sendPendingEvents()
            return true
        }

        val context = applicationContext
        if (BackgroundEngineManager.instance == null) {
            BackgroundEngineManager.instance = BackgroundEngineManager(context)
        }

        val engineHolder = requireNotNull(BackgroundEngineManager.instance)
        engineHolder.engine?.let { dartEngine ->
            if (dartEngine.dartExecutor.isExecutingDart) {
                return true
            }
        }

        val sharedPreferences = context.getSharedPreferences(
            "l8.o", Context.MODE_PRIVATE
        )
        val entryPoint = sharedPreferences.getString("KEY_BACKGROUND_ENTRY_POINT", null)

        if (entryPoint == null) {
            Log.e("GeofencingService", "Background entry point is undefined")
            return true
        } else {
            val callback = FlowIntCallback(this, 5)

            check(engineHolder.engine?.dartExecutor?.isExecutingDart != true) {
                "Application is already running "
            }

            // The null passes no extra Dart VM arguments, and true asks Flutter to register the
            // app's plugins automatically.
            val dartEngine = FlutterEngine(engineHolder.context, null, true)

            val entrypoint = DartEntrypoint(
                engineHolder.loader.findAppBundlePath(),
                entryPoint
            )
            dartEngine.dartExecutor.executeDartEntrypoint(entrypoint, null)

            // The engine is stored only after execution starts, so a later call sees it running
            // and returns early.
            engineHolder.engine = dartEngine
            engineHolder.onEngineDestroyed = callback

            return false
        }
    }

    fun decrementStartCount() {
        if (--startCount == 0) {
            stopSelf()
        }
    }

    companion object {
        const val DEFAULT_ERROR_CODE = 0
    }
}

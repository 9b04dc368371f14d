/*
 * Serves each geofencing channel message by branching on the operation index fixed at
 * construction, reading and updating the shared GeofencingPlugin: its context, logger, geofence
 * map and client, plus the static initialization state and active plugin. initPlugin has to
 * succeed first, since it creates the client that both scan branches require. addGeofence only
 * fills the in-memory map; starting the scan then hands that map to the platform client. Every
 * branch answers through reply, with a one-element list on success or the wrapError triple on
 * failure, and the scan branches answer later from task listeners.
 */
package geofencing

import android.util.Log
import androidx.core.content.ContextCompat
import background.BackgroundEngineManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import io.flutter.plugin.common.BasicMessageChannel
import com.google.android.gms.location.Geofence as LocationGeofence

/**
 * Flattens an error into three values, code, message and details: a GeofencingError passes its own
 * fields, while any other Throwable gives its simple class name, its toString, and a text joining
 * its cause with the full stack trace.
 */
@Suppress("UNCHECKED_CAST", "ArrayInDataClass")
private fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is GeofencingError) {
        listOf(
            exception.code,
            exception.message,
            exception.details
        )
    } else {
        listOf(
            exception::class.java.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
        )
    }
}

/**
 * One instance serves one channel; operation values 0 to 6 pick a named branch and any other value
 * runs the dispose branch.
 */
class GeofencingMessageHandler(val api: GeofencingPlugin, val operation: Int) :
    BasicMessageChannel.MessageHandler<Any?> {

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (operation) {
            0 -> {
                // initPlugin: void
                val args = message as List<Any?>
                // The first argument is the mode flag: true requests BACKGROUND_ONLY and false
                // requests FULL.
                val requestModeArg = args[0] as Boolean
                // Every branch builds a callback like this one: a success replies with a
                // one-element list, a failure with the wrapError triple.
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val context = api.context
                val logger = api.logger
                // Without a context or logger nothing is initialized and the final else branch
                // replies INTERNAL_ERROR.
                if (context != null && logger != null) {
                    val requestedState = if (requestModeArg) {
                        GeofencingPlugin.InitializationState.BACKGROUND_ONLY
                    } else {
                        GeofencingPlugin.InitializationState.FULL
                    }
                    val requestMessage = "requestInitializationState = $requestedState"
                    logger.post { logger.log(requestMessage) }
                    val stateMessage = "initializationState = ${GeofencingPlugin.initializationState}"
                    logger.post { logger.log(stateMessage) }
                    val currentState = GeofencingPlugin.initializationState
                    val noneState = GeofencingPlugin.InitializationState.NONE
                    // A different initialization is already active
                    if (currentState != noneState && GeofencingPlugin.initializationState != requestedState) {
                        // Example: state FULL with a request for BACKGROUND_ONLY fails here; a
                        // repeat of the current mode, or any request while the state is NONE, goes
                        // on and re-initializes.
                        callback(
                            Result.failure(
                                GeofencingError(
                                    GeofencingPlugin.ErrorCode.CONCURRENT_PLUGIN_INITIALIZATION.code,
                                    "Concurrent plugin initialization",
                                    "initPlugin",
                                )
                            )
                        )
                    } else {
                        // Reset the state of a previous initialization
                        if (api.isInitialized) {
                            // A repeated init first tears down the earlier one, so if the Play
                            // services check below then fails, the plugin is left with state NONE
                            // and isInitialized false.
                            logger.post { logger.clear() }
                            if (GeofencingPlugin.initializationState == GeofencingPlugin.InitializationState.FULL) {
                                // Only a FULL initialization ever sets activePlugin, in
                                // startEventProcessing, so only that mode clears it.
                                GeofencingPlugin.activePlugin = null
                            }
                            api.geofences.clear()
                            api.geofencingClient = null
                            GeofencingPlugin.initializationState = noneState
                            api.isInitialized = false
                        }
                        val availability = GoogleApiAvailability.getInstance()
                        val status = availability.isGooglePlayServicesAvailable(context)
                        // Any status other than the success value 0 means Play services cannot be
                        // used right now.
                        if (status != 0) {
                            // A user-resolvable status, such as services that need an update, is
                            // reported as GEOFENCING_API_NOT_AVAILABLE_YET; all other statuses as
                            // GEOFENCING_API_NOT_AVAILABLE.
                            if (availability.isUserResolvableError(status)) {
                                callback(
                                    Result.failure(
                                        GeofencingError(
                                            GeofencingPlugin.ErrorCode.GEOFENCING_API_NOT_AVAILABLE_YET.code,
                                            "Google Play services are not available yet",
                                            "initPlugin",
                                        )
                                    )
                                )
                            } else {
                                callback(
                                    Result.failure(
                                        GeofencingError(
                                            GeofencingPlugin.ErrorCode.GEOFENCING_API_NOT_AVAILABLE.code,
                                            "Google Play services are not available",
                                            "initPlugin",
                                        )
                                    )
                                )
                            }
                        } else {
                            // Client, state and isInitialized are set together only on success;
                            // the scan branches refuse to run while the client is null.
                            api.geofencingClient = LocationServices.getGeofencingClient(context)
                            GeofencingPlugin.initializationState = requestedState
                            api.isInitialized = true
                            callback(Result.success(Unit))
                        }
                    }
                } else {
                    callback(
                        Result.failure(
                            GeofencingError(GeofencingPlugin.ErrorCode.INTERNAL_ERROR.code, "Internal error", "initPlugin")
                        )
                    )
                }
            }
            1 -> {
                // getMaximumNumberOfGeofences: long
                val callback: (Result<Long>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(result.getOrNull()))
                    }
                }
                // A fixed 20, the same limit addGeofence enforces when atomic mode is off.
                callback(Result.success(20L))
            }
            2 -> {
                // getMaximumRadius: double (meters)
                val callback: (Result<Double>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(result.getOrNull()))
                    }
                }
                // A fixed 1000 meters reported to Dart.
                callback(Result.success(1000.0))
            }
            3 -> {
                // addGeofence: void
                val args = message as List<Any?>
                val geofenceArg = args[0] as Geofence
                // Arguments arrive in order: the geofence first, then the atomic-mode flag.
                val useAtomicGeofencesArg = args[1] as Boolean
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val geofences = api.geofences
                val id = geofenceArg.id
                // In atomic mode both checks are skipped, so the map may grow past 20 and a reused
                // id silently replaces the stored entry.
                if (!useAtomicGeofencesArg) {
                    // Example: with 20 entries stored, the 21st add fails; the count covers stored
                    // entries, not those already registered with the client.
                    if (geofences.size.toLong() >= 20L) {
                        callback(
                            Result.failure(
                                GeofencingError(
                                    GeofencingPlugin.ErrorCode.MAXIMUM_NUMBER_OF_GEOFENCES_REACHED.code,
                                    "Maximum number of geofences reached",
                                    "addGeofence",
                                )
                            )
                        )
                        // Leaving onMessage right after the failure reply keeps the rejected
                        // geofence out of the map.
                        return
                    }
                    if (geofences.containsKey(id)) {
                        callback(
                            Result.failure(
                                GeofencingError(
                                    GeofencingPlugin.ErrorCode.GEOFENCE_ID_ALREADY_IN_USE.code,
                                    "Geofence ID is already in use",
                                    "addGeofence",
                                )
                            )
                        )
                        return
                    }
                }
                // The radius is narrowed to Float, the geofence never expires, and both entering
                // and leaving are reported.
                val locationGeofence = LocationGeofence.Builder()
                    .setRequestId(id)
                    .setCircularRegion(geofenceArg.latitude, geofenceArg.longitude, geofenceArg.radius.toFloat())
                    .setExpirationDuration(LocationGeofence.NEVER_EXPIRE)
                    .setTransitionTypes(
                        LocationGeofence.GEOFENCE_TRANSITION_ENTER or LocationGeofence.GEOFENCE_TRANSITION_EXIT
                    )
                    .build()
                // Stored only in memory under its id; nothing reaches the platform client until
                // startBackgroundLocationScan runs.
                geofences[id] = locationGeofence
                callback(Result.success(Unit))
            }
            4 -> {
                // startBackgroundLocationScan: void
                val args = message as List<Any?>
                // The dispatcher string is saved to preferences only after registration succeeds.
                val callbackDispatcherArg = args[0] as String
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val context = api.context
                val logger = api.logger
                val geofencingClient = api.geofencingClient
                // All three must be present, and the client exists only after a successful
                // initPlugin.
                if (context != null && logger != null && geofencingClient != null) {
                    // -1 is PackageManager.PERMISSION_DENIED; only fine location permission is
                    // checked.
                    if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == -1) {
                        callback(
                            Result.failure(
                                GeofencingError(
                                    GeofencingPlugin.ErrorCode.PERMISSION_DENIED.code,
                                    "Permission denied",
                                    "startBackgroundLocationScan",
                                )
                            )
                        )
                    } else {
                        val geofences = api.geofences
                        // Checks run in order, permission, then empty map, then empty dispatcher,
                        // and only the first failure is reported.
                        if (geofences.isEmpty()) {
                            callback(
                                Result.failure(
                                    GeofencingError(
                                        GeofencingPlugin.ErrorCode.GEOFENCE_LIST_EMPTY.code,
                                        "There are no geofences defined",
                                        "startBackgroundLocationScan",
                                    )
                                )
                            )
                        } else if (callbackDispatcherArg.isEmpty()) {
                            callback(
                                Result.failure(
                                    GeofencingError(
                                        GeofencingPlugin.ErrorCode.INVALID_BACKGROUND_ENTRY_POINT.code,
                                        "Invalid background entry point",
                                        "startBackgroundLocationScan",
                                    )
                                )
                            )
                        } else {
                            // INITIAL_TRIGGER_ENTER asks for an enter event right away for any
                            // geofence the device is already inside; all stored geofences go into
                            // this one request.
                            val request = GeofencingRequest.Builder()
                                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                                .addGeofences(geofences.values.toList())
                                .build()
                            // stopBackgroundLocationScan later removes geofences by the intent
                            // from this same method.
                            val pendingIntent = api.geofencePendingIntent(context)
                            val task = geofencingClient.addGeofences(request, pendingIntent)
                            // commit writes the entry point synchronously, before the success
                            // reply is sent.
                            task.addOnSuccessListener {
                                context.getSharedPreferences("l8.o", 0).edit()
                                    .putString("KEY_BACKGROUND_ENTRY_POINT", callbackDispatcherArg)
                                    .commit()
                                callback(Result.success(Unit))
                            }
                            // The exception reaches Dart through wrapError, so its code is the
                            // exception's class name.
                            task.addOnFailureListener { exception ->
                                logger.post { logger.log(exception.toString()) }
                                callback(Result.failure(exception))
                            }
                        }
                    }
                } else {
                    callback(
                        Result.failure(
                            GeofencingError(
                                GeofencingPlugin.ErrorCode.INTERNAL_ERROR.code,
                                "Internal error",
                                "startBackgroundLocationScan",
                            )
                        )
                    )
                }
            }
            5 -> {
                // startEventProcessing: void
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val logger = api.logger
                // Only the logger is required here; context and client are not checked.
                if (logger == null) {
                    callback(
                        Result.failure(
                            GeofencingError(
                                GeofencingPlugin.ErrorCode.INTERNAL_ERROR.code,
                                "Internal error",
                                "startEventProcessing",
                            )
                        )
                    )
                } else {
                    logger.post { logger.log("Starting dispatching of events...") }
                    // Pending events are sent before this plugin can become activePlugin.
                    api.sendPendingEvents()
                    // A BACKGROUND_ONLY initialization leaves activePlugin unchanged.
                    if (GeofencingPlugin.initializationState == GeofencingPlugin.InitializationState.FULL) {
                        GeofencingPlugin.activePlugin = api
                    }
                    callback(Result.success(Unit))
                }
            }
            6 -> {
                // stopBackgroundLocationScan: void
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val context = api.context
                val logger = api.logger
                val geofencingClient = api.geofencingClient
                if (context != null && logger != null && geofencingClient != null) {
                    // The map and the saved entry point are cleared before the client call, so
                    // they stay cleared even if removal fails.
                    api.geofences.clear()
                    val editor = context.getSharedPreferences("l8.o", 0).edit()
                    editor.remove("KEY_BACKGROUND_ENTRY_POINT")
                    editor.commit()
                    val pendingIntent = api.geofencePendingIntent(context)
                    // The reply waits for the removal task and comes from whichever listener
                    // fires.
                    val task = geofencingClient.removeGeofences(pendingIntent)
                    task.addOnSuccessListener {
                        callback(Result.success(Unit))
                    }
                    task.addOnFailureListener { exception ->
                        logger.post { logger.log(exception.toString()) }
                        callback(Result.failure(exception))
                    }
                } else {
                    callback(
                        Result.failure(
                            GeofencingError(
                                GeofencingPlugin.ErrorCode.INTERNAL_ERROR.code,
                                "Internal error",
                                "stopBackgroundLocationScan",
                            )
                        )
                    )
                }
            }
            else -> {
                // dispose: void
                val callback: (Result<Unit>) -> Unit = { result ->
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        reply.reply(wrapError(error))
                    } else {
                        reply.reply(listOf(null))
                    }
                }
                val context = api.context
                if (context == null) {
                    callback(
                        Result.failure(
                            GeofencingError(GeofencingPlugin.ErrorCode.INTERNAL_ERROR.code, "Internal error", "dispose")
                        )
                    )
                } else {
                    // Creates and stores the shared manager if none exists yet, so instance is set
                    // from here on.
                    val manager = BackgroundEngineManager.instance
                        ?: BackgroundEngineManager(context).also { BackgroundEngineManager.instance = it }
                    val engine = manager.engine
                    // This throws out of onMessage instead of calling the callback, so no reply is
                    // sent from this path.
                    if (engine == null || !engine.dartExecutor.isExecutingDart) {
                        throw IllegalStateException("Application is not running")
                    }
                    engine.destroy()
                    manager.engine = null
                    // The callback is read and cleared before it runs, so it fires at most once
                    // for each time it is set.
                    val onEngineDestroyed = manager.onEngineDestroyed
                    manager.onEngineDestroyed = null
                    onEngineDestroyed?.invoke()
                    callback(Result.success(Unit))
                }
            }
        }
    }
}

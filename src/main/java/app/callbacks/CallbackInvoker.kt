/*
 * Bridges suspend callers to callbacks that run on the Android main thread, and uses one integer
 * code, fixed at construction, to act as several small single-method implementations. Each invoke
 * wrapper goes through invokeCallback. That method first gets a callback engine from
 * awaitOnMainThread, then posts a DispatchTask to the main looper and suspends on a
 * CompletableDeferred until the JSON reply arrives. It decodes the reply into a type chosen by
 * function name. Both steps take MainDispatcher.mutex in turn, so each lookup and each dispatch
 * holds that shared lock while it waits. parseSettings turns a settings JSON object into
 * SessionSettings, filling in defaults for missing keys.
 */
package app.callbacks

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.N3_2
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.P3_2
import com.google.android.gms.internal.measurement.T3
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.W3_2
import com.google.android.gms.internal.measurement.X3_2
import com.google.android.gms.internal.measurement.Y3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.i3_2
import com.google.android.gms.internal.measurement.p3_2
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.v3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.z3_2

import app.chunks.ChunkCursor
import app.components.DefaultComponent
import M7.v_2 as ConnectionState
import io.flutter.plugin.common.MethodChannel as CallbackEngine
import app.extract.DiscardingBuffer
import T0.z_2 as SeekTable
import T0.F_2 as TrackBuffer
import T0.p_2 as TrackSink
import app.failures.FailureHandler
import app.failures.HandledFailure
import e9.e_2 as Condition
import J4.v_2 as InstanceSource
import app.launch.MainThreadAction
import app.media.io.DispatchTask
import app.media.io.FeatureFlags
import T7.a_2 as NetworkObserver
import app.network.ScheduledNetworkObserver
import app.paths.ClassEntry
import app.resources.ResourceIndex
import app.schedulers.SchedulerPool
import app.services.DefaultService
import app.session.ExceptionLimits
import app.settings.SessionSettings
import app.settings.SettingsParser
import app.streams.Stream
import app.streams.StreamSource
import app.streams.StreamTransformer
import Q3.n1_2 as BeforeTaskStartCallback
import app.tasks.MainDispatcher
import Q3.F1_2 as TaskFinishedCallback
import app.time.TimeSource
import P5.a_2 as AncFlowSession

import java.util.concurrent.Executors

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.withLock

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor code selects the branch taken in test, get and zza (the flag read); every other override
 * ignores it.
 */
class CallbackInvoker(@JvmField val getDefaultViewModeInstance: Int) : AncFlowSession, ChunkCursor, InstanceSource, SettingsParser, Condition, TrackSink, StreamTransformer, FailureHandler {
    /**
     * Any exception from the lookup, dispatch, decode or cast is logged and turned into a null
     * result, so callers cannot tell a failure apart from an empty reply.
     */
    suspend fun invokeOnTaskStartCallback(context: Context, trackingInfo: BeforeTaskStartCallback): BeforeTaskStartCallback? {
        return try {
            invokeCallback(context, "onTaskStartCallback", trackingInfo, null) as BeforeTaskStartCallback?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnTaskStartCallback", e)
            null
        }
    }

    /**
     * Sends only the completion info, with tracking info left null, and discards whatever the
     * callback returns; failures are logged, not rethrown.
     */
    suspend fun invokeOnTaskFinishedCallback(context: Context, completionInfo: TaskFinishedCallback) {
        try {
            invokeCallback(context, "onTaskFinishedCallback", null, completionInfo) as BeforeTaskStartCallback?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnTaskFinishedCallback", e)
        }
    }

    suspend fun invokeOnAuthCallback(context: Context, authData: BeforeTaskStartCallback): BeforeTaskStartCallback? {
        return try {
            invokeCallback(context, "onAuthCallback", authData, null) as BeforeTaskStartCallback?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnAuthCallback", e)
            null
        }
    }

    /**
     * This is the only wrapper whose reply is cast to TaskFinishedCallback, which matches the
     * decoding branch chosen by this function name in invokeCallback.
     */
    suspend fun invokeBeforeTaskStartCallback(context: Context, trackingInfo: BeforeTaskStartCallback): TaskFinishedCallback? {
        return try {
            invokeCallback(context, "beforeTaskStartCallback", trackingInfo, null) as TaskFinishedCallback?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeBeforeTaskStartCallback", e)
            null
        }
    }

    suspend fun invokeCallback(context: Context, functionName: String, trackingInfo: BeforeTaskStartCallback? = null, completionInfo: TaskFinishedCallback? = null): Any? {
        // If no engine can be obtained, the function returns null without posting anything or
        // taking the lock a second time.
        val callbackEngine = awaitOnMainThread(context) ?: return null
        return MainDispatcher.mutex.withLock {
            // The call itself runs on the main thread; its JSON result comes back through the deferred
            val deferred = CompletableDeferred<String?>()
            // The trailing 1 and the deferred are passed on to DispatchTask, which is expected to
            // complete the deferred with the callback's JSON string or null.
            Handler(Looper.getMainLooper()).post(DispatchTask(trackingInfo, completionInfo, functionName, callbackEngine, deferred, 1))
            val callbackResult = deferred.await()
            // A null reply skips decoding and yields null, so a callback that returns nothing ends
            // up the same as a missing engine.
            callbackResult?.let {
                when (functionName) {
                    "beforeTaskStartCallback" -> kotlinx.serialization.json.Json.decodeFromString(TaskFinishedCallback.serializer(), it)
                    else -> kotlinx.serialization.json.Json.decodeFromString(BeforeTaskStartCallback.serializer(), it)
                }
            }
        }
    }

    suspend fun awaitOnMainThread(context: Context): CallbackEngine? {
        return MainDispatcher.mutex.withLock {
            // A cached engine is returned at once; otherwise a MainThreadAction with code 19 is
            // posted, and the result is whatever value it completes the deferred with, possibly
            // null.
            MainDispatcher.inputRowA ?: run {
                val deferred = CompletableDeferred<CallbackEngine?>()
                Handler(Looper.getMainLooper()).post(MainThreadAction(context, 19, deferred))
                deferred.await()
            }
        }
    }

    /**
     * Both branches use unchecked casts, so an argument of the wrong type throws
     * ClassCastException instead of returning false; code 19 negates a Boolean.
     */
    override fun test(obj: Any?): Boolean {
        return when (getDefaultViewModeInstance) {
            19 -> !(obj as Boolean)
            else -> (obj as ConnectionState) == ConnectionState.CONNECTED
        }
    }

    override fun z(event: SeekTable) {
        // Do nothing
    }

    override fun n() {
    }

    /**
     * Together with next returning false, these overrides make a cursor that is always empty;
     * reading a value throws NoSuchElementException.
     */
    override fun nextLong(): Long {
        throw NoSuchElementException()
    }

    override fun next(): Boolean {
        return false
    }

    override fun peekLong(): Long {
        throw NoSuchElementException()
    }

    /**
     * Identity mapping: the stream is handed back unchanged as its own source.
     */
    override fun unwrap(stream: Stream): StreamSource {
        return stream
    }

    /**
     * Rethrows the handled failure, so this handler never produces a value.
     */
    override fun fail(failure: HandledFailure): Any? {
        throw failure
    }

    /**
     * Every call builds a new object; for code 12 this means a new cached thread pool on each
     * call, which is passed to Ca.d_2.h before it is returned.
     */
    override fun get(): Any {
        return when (getDefaultViewModeInstance) {
            12 -> {
                val service = Executors.newCachedThreadPool()
                Ca.d_2.h(service)
                service
            }
            // API level 26 is the cut-off: older devices get NetworkObserver(0), while 26 and
            // above get NetworkObserver(1).
            13 -> if (Build.VERSION.SDK_INT < 26) NetworkObserver(0) else NetworkObserver(1)
            16 -> DefaultComponent()
            18 -> DefaultService()
            else -> {
                // Any code other than 12, 13, 16 or 18 ends up here, including all nine shared
                // companion instances, codes 0 through 8.
                val scheduler = SchedulerPool.DEFAULT
                Ca.d_2.h(scheduler)
                ScheduledNetworkObserver(scheduler)
            }
        }
    }

    /**
     * Both dimensions are ignored, and each call returns a fresh DiscardingBuffer.
     */
    override fun t(i: Int, i2: Int): TrackBuffer {
        return DiscardingBuffer()
    }

    @Throws(JSONException::class)
    override fun parseSettings(timeSource: TimeSource, settingsJson: JSONObject): SessionSettings {
        val settingsVersion = settingsJson.optInt("settings_version", 0)
        val cacheDuration = settingsJson.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute = settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase = settingsJson.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepDurationSeconds = settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60)
        
        // When "session" is absent, an empty object is read instead, so
        // max_custom_exception_events falls back to 8 on both paths.
        val sessionData = if (settingsJson.has("session")) {
            val sessionJson = settingsJson.getJSONObject("session")
            ExceptionLimits(sessionJson.optInt("max_custom_exception_events", 8))
        } else {
            val sessionJson = JSONObject()
            ExceptionLimits(sessionJson.optInt("max_custom_exception_events", 8))
        }
        
        // getJSONObject throws JSONException when "features" is missing, unlike the opt lookups,
        // which fall back to defaults.
        val featuresJson = settingsJson.getJSONObject("features")
        val collectReports = featuresJson.optBoolean("collect_reports", true)
        val collectAnrs = featuresJson.optBoolean("collect_anrs", false)
        val collectBuildIds = featuresJson.optBoolean("collect_build_ids", false)
        val featureData = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        
        // If the key is present but not numeric, optLong gives 0.
        val expiresAt = if (settingsJson.has("expires_at")) {
            settingsJson.optLong("expires_at")
        } else {
            // Multiplying by 1000L widens to Long before the multiply. For example, with the
            // default cache_duration of 3600, the expiry is now plus 3,600,000 ms.
            System.currentTimeMillis() + (cacheDuration * 1000L)
        }
        
        return SessionSettings(expiresAt, sessionData, featureData, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds)
    }

    /**
     * Codes 0 and 7 return a Long flag value narrowed with toInt, which keeps only its low 32
     * bits. Codes 1 to 6 and the fallback return Booleans.
     */
    override fun zza(): Any {
        return when (getDefaultViewModeInstance) {
            0 -> {
                FlagRegistry.flags
                g3_2.b.get()
                (i3_2.v.b() as Long).toInt()
            }
            1 -> {
                FlagRegistry.flags
                y3_2.b.a.a as z3_2
                A3_2.b.b() as Boolean
            }
            2 -> {
                FlagRegistry.flags
                N3_2.b.a.a as O3_2
                P3_2.a.b() as Boolean
            }
            3 -> {
                FlagRegistry.flags
                v3_2.b.a.a as w3_2
                x3_2.a.b() as Boolean
            }
            4 -> {
                FlagRegistry.flags
                T3.b.get()
                V3_2.f.b() as Boolean
            }
            5 -> {
                FlagRegistry.flags
                T3.b.get()
                V3_2.g.b() as Boolean
            }
            6 -> {
                FlagRegistry.flags
                p3_2.b.a.a as q3_2
                r3_2.a.b() as Boolean
            }
            7 -> {
                FlagRegistry.flags
                g3_2.b.get()
                (i3_2.n0.b() as Long).toInt()
            }
            else -> {
                // Only this fallback branch skips the FlagRegistry.flags read that every numbered
                // branch does first.
                W3_2.b.a.a as X3_2
                Y3_2.a.b() as Boolean
            }
        }
    }

    /**
     * Nine shared instances with codes 0 to 8. Code 8 takes the fallback branch of zza.
     */
    companion object {
        @JvmField val MEDIA_ROUTE_PROVIDER_0 = CallbackInvoker(0)
        @JvmField val MEDIA_ROUTE_PROVIDER_1 = CallbackInvoker(1)
        @JvmField val MEDIA_ROUTE_PROVIDER_2 = CallbackInvoker(2)
        @JvmField val MEDIA_ROUTE_PROVIDER_3 = CallbackInvoker(3)
        @JvmField val MEDIA_ROUTE_PROVIDER_4 = CallbackInvoker(4)
        @JvmField val MEDIA_ROUTE_PROVIDER_5 = CallbackInvoker(5)
        @JvmField val PENDING_INTENT_FOR_MEDIA_ROUTE_PROVIDER_6 = CallbackInvoker(6)
        @JvmField val PENDING_INTENT_FOR_MEDIA_ROUTE_PROVIDER_7 = CallbackInvoker(7)
        @JvmField val PENDING_INTENT_FOR_MEDIA_ROUTE_PROVIDER_8 = CallbackInvoker(8)

        @JvmStatic
        fun isNotClassName(entry: ClassEntry): Boolean {
            ResourceIndex.root
            return !entry.name().endsWith(".class", true)
        }
    }
}

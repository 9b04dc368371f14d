/*
 * Packs a receiver, two arguments and an integer kind so that one Runnable class can carry many
 * unrelated deferred actions, such as Crashlytics, Performance, Messaging and Analytics plugin
 * calls, Retrofit callback delivery, Flutter platform-channel events, a FOTA transfer start,
 * work-completion bookkeeping and fragment transition steps. run() switches on the kind and casts
 * task, arg2 and arg3 to the types that branch expects, so whoever builds a task must pair each
 * kind with matching values. Several branches report their outcome through a CompletionSource or a
 * Result callback instead of throwing, while the others let exceptions escape run().
 */
package app.dispatch

import lorvevel.device.control.LorvevelSdkManager

import analytics.AnalyticsPluginHandler

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.fragment.app.Fragment
import androidx.fragment.app.H0_2
import androidx.lifecycle.N_2

import bluetooth.classic.BluetoothEventsApi
import bluetooth.classic.Reader
import bluetooth.classic.DeviceInfo

import app.sessions.SelectorFunction as ResultCallback

import channelhost.MethodChannelHost

import channels.IntentHandler
import io.flutter.plugin.common.BasicMessageChannel as PlatformChannel

import com.lorvevel.sdk.api.ota.FotaSettings
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.session.gauges.GaugeManager
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleMonitoringState
import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.OfflineController
import com.mapbox.maps.mapbox_maps.offline.TileStoreController
import com.pririmex.digital.IPririmexCallback
import com.pririmex.digital.Pririmex

import completion.CompletionSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import corebridge.AppInitMessage
import corebridge.CoreHostApi

import crashevent.EventMetadata

import crashlyticsbridge.CrashlyticsPluginHandler

import crashreport.CrashReporter

import emoji.FontMetadataLoader
import emoji.LoaderCallback
import emoji.MetadataLoader

import errors.ErrorFactory

import firebasecore.CoreApp

import fonts.FontConfigs

import retrofit2.Call as HttpCall
import retrofit2.Callback as HttpCallback
import retrofit2.Response as HttpResponse

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.crashlytics.FlutterError

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

import maps.CompactMap

import io.flutter.plugin.common.BinaryMessenger as MessagePort

import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

import perf.PerformanceService

import io.flutter.plugins.firebase.performance.HttpMetricOptions as HttpMetricRequest
import perfbridge.PerformancePluginHandler

import perfmetrics.HttpMetricRecorder

import perfproto.MetricPayload
import perfproto.PerfMetric
import perfmetrics.ProcessState

import perfsession.SessionDetails

import perfstate.AppStateTracker

import perftransport.TransportHub

import app.plugin.ChannelReplyHandler
import lorvevel.connector.LorvevelConnectorPlugin as FotaHandler
import lorvevel.connector.DfuInfoFailure as FotaInfoMissingTask
import lorvevel.connector.LorvevelFotaSettings as FotaRequest
import lorvevel.connector.PluginLogger as FotaResult

import runtime.CallRunner
import runtime.WorkSpecs

import support.FontLoadTask
import support.HttpMethods

import taskutil.TaskWaiter

import webview.InstanceRegistry
import webview.ReplyHandler
import webview.WebViewClientProxy

import workexec.WorkListener
import workexec.WorkProcessor
import starter.WorkStarter as WorkerRunner

import pending.PendingResult as ResultFuture
import futures.SettableResult as SettableResultFuture

import androidx.work.Logger as WorkLogger

/** Runs one of several deferred actions; [arg4] selects which one and how the other values are read. */
class DispatchTask(
    val task: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Int
) : Runnable {

    /**
     * Builds a kind-1 task that records a Flutter error as a non-fatal event; the empty map only
     * fills arg3, which branch 1 never reads.
     */
    constructor(task: CrashReporter, ex: FlutterError) : this(task, ex, Collections.emptyMap<Any?, Any?>(), 1)

    /**
     * Each branch casts task, arg2 and arg3 without checks, so values of the wrong type for the
     * kind fail with ClassCastException at the cast; kinds outside 0 to 28 fall through to the
     * else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (arg4) {
            0 -> throw NullPointerException()
            // Records a non-fatal Flutter error with Crashlytics, skipping it entirely while the
            // uncaught-exception handler reports that it is handling a crash.
            1 -> {
                val fm = (task as CrashReporter).controller
                // The thread running this task is the one passed to the event writer as the
                // event's thread.
                val crashedOnMainThread = Thread.currentThread()
                val atTime = System.currentTimeMillis()
                val handler = fm.uncaughtHandler
                if (handler == null || !handler.handlingCrash.get()) {
                    // Event metadata uses whole seconds, so 12345 ms truncates to 12 s by integer
                    // division.
                    val timestampSeconds = atTime / 1000L
                    val sessionId = fm.getCurrentSessionId()
                    // Without an open session the event is dropped with a warning rather than
                    // persisted.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        val metadata = EventMetadata(sessionId, timestampSeconds, Collections.emptyMap())
                        val writer = fm.eventWriter
                        val message = "Persisting non-fatal event for session " + sessionId
                        // Level 2 is Log.VERBOSE, so the persisting message is logged only when
                        // verbose logging is enabled for this tag.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        writer.persistEvent(arg2 as FlutterError, crashedOnMainThread, "error", metadata, false)
                    }
                }
            }
            // Invokes the named method on the host's method channel with the map as arguments; the
            // null result callback means any reply is ignored.
            2 -> {
                (task as MethodChannelHost).methodChannel.invokeMethod(arg2 as String,
                    arg3 as Map<*, *>, null)
            }
            // Starts a firmware-over-the-air transfer when the device reports firmware info for
            // the requested target; otherwise hands the failure to a coroutine.
            3 -> {
                val lorvevelSdk = LorvevelSdkManager.INSTANCE
                val mFotaControl = lorvevelSdk.getFotaControl()
                val call = task as FotaRequest
                val target = call.target
                // If the SDK has no FOTA control, the safe call yields null and control goes to
                // the failure branch; raw values index enum entries directly, so an out-of-range
                // raw throws IndexOutOfBoundsException.
                val fotaInfo = mFotaControl?.requestDFUInfo(
                    FotaSettings.FotaTargetEnum.entries[target.raw] as FotaSettings.FotaTargetEnum?)
                // A non-null firmware version is the only condition for proceeding; info without a
                // version counts as missing.
                if (fotaInfo?.getFwVersion() != null) {
                    val type = FotaSettings.FotaTypeEnum.entries[call.type.raw] as FotaSettings.FotaTypeEnum?
                    val targetEnum = FotaSettings.FotaTargetEnum.entries[target.raw] as FotaSettings.FotaTargetEnum?
                    val binPath = call.file
                    // The same file path fills both path parameters of the settings.
                    val settings = FotaSettings(
                        type,
                        targetEnum,
                        binPath,
                        binPath)
                    // Mode is picked by position in the enum's entries, like type and target, so
                    // raw values must follow declaration order.
                    settings.setFotaMode(FotaSettings.FotaModeEnum.entries.toTypedArray()[call.mode.raw])
                    // The threshold is narrowed with toInt() before being set as the battery level
                    // limit.
                    settings.setBatteryLevelThrd(call.threshold.toInt())
                    // The control is fetched again here and asserted non-null, so this throws if
                    // it is absent at this point.
                    lorvevelSdk.getFotaControl()!!.startDataTransfer(settings, null)
                } else {
                    // The failure task is launched on the plugin's coroutine scope, so this thread
                    // does not wait for it.
                    val fotaHandler = arg2 as FotaHandler
                    val scope = fotaHandler.scope
                    scope.launch(block =
                        FotaInfoMissingTask(arg3 as FotaResult, fotaHandler, null) as suspend CoroutineScope.() -> Unit)
                }
            }
            // Passes the slot's index and item, together with the state, to the handler.
            4 -> {
                val slot = task as Slot
                (arg2 as SlotHandler).handle(slot.index,
                    slot.item, arg3 as SlotState)
            }
            // Delivers a Retrofit response, except that a call cancelled before delivery is
            // reported through onFailure with an IOException("Canceled"), so the callback never
            // receives a response for a cancelled call.
            5 -> {
                val call = (task as CallRunner).call as HttpCall
                val canceled = call.isCanceled()
                val callback = arg2 as HttpCallback<Any?>
                if (canceled) {
                    callback.onFailure(call, IOException("Canceled"))
                } else {
                    callback.onResponse(call, arg3 as HttpResponse<Any?>)
                }
            }
            // Reports an execution failure to the callback, using the same call object as the
            // success path.
            6 -> {
                val call = (task as CallRunner).call as HttpCall
                val throwable = arg3 as Throwable
                (arg2 as HttpCallback<Any?>).onFailure(call, throwable)
            }
            // Forwards the string to the analytics measurement object and completes the source
            // with null on success; any exception goes to setException instead of escaping run().
            7 -> {
                val handler = task as AnalyticsPluginHandler
                val value = arg2 as String
                val completion = arg3 as CompletionSource
                try {
                    val measurement = handler.analytics.a
                    measurement.c(com.google.android.gms.internal.measurement.a0_2(measurement, value))
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            // Assembles the initialization message for a Firebase app, completing the source with
            // it or with the first exception thrown.
            8 -> {
                val app = arg2 as CoreApp
                val completion = arg3 as CompletionSource

                try {
                    // Deletion is checked before reading the name and again before reading
                    // options, so a deleted app fails with an exception routed to the completion.
                    app.checkNotDeleted()
                    val name = app.name
                    app.checkNotDeleted()
                    val pigeonOptions = CoreHostApi.toPigeonOptions(app.options)
                    val dataCollectionEnabled = app.isDataCollectionEnabled()

                    // The result of TaskWaiter.await on the registry's plugin constants is cast to
                    // a map; a null result is rejected below.
                    val constantsMap = TaskWaiter.await(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)) as Map<String, Any>?

                    val message = AppInitMessage()
                    // A null name or null constants throw IllegalStateException, which lands in
                    // setException, so no partly filled message is ever completed.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    message.name = name
                    message.options = pigeonOptions
                    message.dataCollectionEnabled = dataCollectionEnabled
                    if (constantsMap == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    message.pluginConstants = constantsMap
                    completion.setResult(message)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            // Only the app named [DEFAULT] gets the isCrashlyticsCollectionEnabled entry; any
            // other app completes with an empty map.
            9 -> {
                val completion = arg2 as CompletionSource
                val app = arg3 as CoreApp
                val plugin = task as CrashlyticsPluginHandler
                try {
                    val map = CompactMap<String, Any?>(0)
                    app.checkNotDeleted()
                    if (app.name == "[DEFAULT]") {
                        map.put("isCrashlyticsCollectionEnabled",
                            CrashlyticsPluginHandler.isCollectionEnabled(plugin, CoreApp.getInstance()))
                    }
                    completion.setResult(map)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            // Sets messaging auto-init from arguments["enabled"] and replies with the resulting
            // flag.
            10 -> {
                val arguments = arg2 as Map<*, *>
                val completion = arg3 as CompletionSource
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    // A missing enabled key throws NullPointerException and a non-Boolean value
                    // throws ClassCastException; both reach setException.
                    Objects.requireNonNull(enabled)
                    messaging.i(enabled as Boolean)
                    val map2 = CompactMap<String, Any?>(0)
                    // The reply reads the flag back from the messaging instance rather than
                    // echoing the argument.
                    map2.put("isAutoInitEnabled", messaging.e.i())
                    completion.setResult(map2)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            // Creates and starts a Performance trace, stores it under a new numeric id and returns
            // that id to the callback.
            11 -> {
                val traceName = task as String
                val callback = arg2 as (Result<Long>) -> Unit

                try {
                    PerformanceService.getInstance()
                    val trace = Trace(
                        traceName,
                        TransportHub.shared,
                        N_2(),
                        AppStateTracker.getInstance(),
                        GaugeManager.getInstance())
                    trace.start()
                    // Ids are handed out by post-increment: with nextTraceId at 4 the trace is
                    // stored under 4, the counter becomes 5 and the callback receives 4L.
                    val traceId = PerformancePluginHandler.nextTraceId
                    PerformancePluginHandler.nextTraceId = traceId + 1
                    PerformancePluginHandler.traces.put(traceId, trace)
                    callback(Result.success(traceId.toLong()))
                } catch (e: Exception) {
                    // Errors are passed to the callback through reportError instead of escaping
                    // run().
                    PerformancePluginHandler.reportError(callback, e)
                }
            }
            // Creates an HTTP metric for the request's URL and method, stamps its request start
            // from the metric's timer and returns a new metric id.
            12 -> {
                val request = task as HttpMetricRequest
                val callback = arg2 as (Result<Long>) -> Unit
                try {
                    val method = HttpMethods.toName(request.httpMethod)
                    PerformanceService.getInstance()
                    val url = request.url
                    val metric = HttpMetricRecorder(
                        url,
                        method,
                        TransportHub.shared,
                        com.google.firebase.perf.util.l_2())
                    val timer = metric.timer
                    timer.g()
                    // The start time is read only after the timer call above, so these two lines
                    // must stay in this order.
                    val startTime = timer.a
                    metric.builder.setRequestStart(startTime)
                    // Metric ids use their own counter with the same post-increment scheme as
                    // trace ids, so a trace and a metric can share a number.
                    val metricId = PerformancePluginHandler.nextMetricId
                    PerformancePluginHandler.nextMetricId = metricId + 1
                    PerformancePluginHandler.httpMetrics.put(metricId, metric)
                    callback(Result.success(metricId.toLong()))
                } catch (e: Exception) {
                    PerformancePluginHandler.reportError(callback, e)
                }
            }
            // Forwards a client-certificate request to Dart over a Pigeon channel, but only when
            // the client proxy is registered in the instance manager; otherwise nothing is sent.
            13 -> {
                val r = ResultCallback(13)
                val client = task as WebViewClientProxy
                val api = client.api
                val webView = arg2 as WebView
                val request = arg3 as ClientCertRequest
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(client)) {
                    ErrorFactory.create("missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        "")
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as MessagePort
                    // The message carries client, web view and request in that order, and the
                    // reply goes to ReplyHandler.
                    PlatformChannel(messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec, null).send(listOf(client, webView, request), ReplyHandler(r, 19))
                }
            }
            // Same flow as the certificate case, for a resource load request on the requestLoading
            // channel.
            14 -> {
                val r2 = ResultCallback(13)
                val client = task as WebViewClientProxy
                val api = client.api
                val webView = arg2 as WebView
                val request = arg3 as WebResourceRequest
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(client)) {
                    ErrorFactory.create("missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        "")
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as MessagePort
                    PlatformChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec, null).send(listOf(client, webView, request), ReplyHandler(r2, 20))
                }
            }
            // Finishes a work run: reads whether to reschedule, drops the runner from the
            // processor and tells every listener.
            15 -> {
                val processor = task as WorkProcessor
                val future: ResultFuture = arg2 as SettableResultFuture
                val runner = arg3 as WorkerRunner
                // Reschedule defaults to true, so an interrupted wait or a failed future still
                // reports reschedule = true.
                var z2 = true
                try {
                    z2 = future.get() as Boolean
                } catch (unused: InterruptedException) {
                    // keep the default of rescheduling
                } catch (unused2: ExecutionException) {
                    // keep the default of rescheduling
                }
                // Lookup, removal, logging and listener calls all run under the processor's lock,
                // so other code holding that lock sees them as one step.
                synchronized(processor.lock) {
                    val id = WorkSpecs.generationalIdOf(runner.workSpec)
                    val str = id.workSpecId
                    // Identity comparison removes the entry only if it still maps to this runner,
                    // leaving a newer runner for the same id in place.
                    if (processor.findWorker(str) === runner) {
                        processor.removeWorker(str)
                    }
                    WorkLogger.get().debug(
                        WorkProcessor.TAG,
                        WorkProcessor::class.java.simpleName + " " + str + " executed; reschedule = " + z2)
                    // Listeners are called while the lock is held, so a listener that blocks also
                    // delays any other code waiting for the lock.
                    for (listener in processor.listeners as ArrayList<WorkListener>) {
                        listener.onExecuted(id, z2)
                    }
                }
            }
            // Ends the container's pending transition on the view, then passes arg3 to the object
            // read through its own fields.
            16 -> {
                val container = task as ViewGroup
                val param1 = arg2 as View
                val param1View = arg3 as androidx.fragment.app.e_2

                container.endViewTransition(param1)
                val animator = param1View.c.a
                animator.c(param1View)
            }
            17 -> {
                val effect = arg3 as androidx.fragment.app.n_2
                val inFragment: Fragment = (task as H0_2).c
                val outFragment: Fragment = (arg2 as H0_2).c
                if (effect.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            // Kinds 18 to 22, 27 and 28 pass task, arg2 and arg3 unchanged to a static helper,
            // where all of their work happens.
            18 -> LifecycleMonitorAndroid.c(task as Map.Entry<*, *>, arg2 as LifecycleMonitoringState, arg3 as String)
            19 -> OfflineController.q(task as OfflineController, arg2 as String, arg3 as StylePackLoadProgress)
            20 -> TileStoreController.t(task as TileStoreController, arg2 as String, arg3 as TileRegionLoadProgress)
            21 -> TileStoreController.u(task as TileStoreController, arg2 as String, arg3 as TileRegionEstimateProgress)
            22 -> Pririmex.d(task as Pririmex, arg2 as IPririmexCallback, arg3 as String)
            // Loads emoji font metadata on the given executor, reporting any failure to the
            // callback and shutting the executor down.
            23 -> {
                val loadTask = task as FontLoadTask
                val callback = arg2 as android.support.v4.media.session.b_2
                val threadPoolExecutor = arg3 as ThreadPoolExecutor
                try {
                    val config = FontConfigs.findProviderConfig(loadTask.context)
                    // A device with no font provider config takes the RuntimeException path, which
                    // is caught below like any other failure.
                    if (config != null) {
                        val fontLoader = config.loader as FontMetadataLoader
                        // The executor is set under the loader's lock before load() is called on
                        // the same object.
                        synchronized(fontLoader.lock) {
                            fontLoader.executor = threadPoolExecutor
                        }
                        val metadataLoader = config.loader as MetadataLoader
                        metadataLoader.load(LoaderCallback(callback, threadPoolExecutor))
                    } else {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                } catch (th: Throwable) {
                    callback.u(th)
                    threadPoolExecutor.shutdown()
                }
            }
            // Handles the intent and completes the source with null in a finally block, so the
            // source completes even if handle() throws; that exception still escapes run().
            24 -> {
                val intent = arg2 as Intent
                val completion = arg3 as CompletionSource
                val handler = task as IntentHandler
                try {
                    handler.handle(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            // Reports a connected Bluetooth device to Dart, then tells the caller the report was
            // sent.
            25 -> {
                val device = arg2 as BluetoothDevice
                val address = device.address
                // A device without a name reports an empty string and one without UUIDs an empty
                // list, so DeviceInfo gets non-null values for these fields.
                val name = device.name ?: ""
                val uuids = device.uuids
                val deviceUuids: List<String>

                if (uuids != null) {
                    val uuidStrings = ArrayList<String>(uuids.size)
                    for (deviceUuid in uuids) {
                        uuidStrings.add(deviceUuid.toString())
                    }
                    deviceUuids = uuidStrings
                } else {
                    deviceUuids = emptyList()
                }

                val descriptor = DeviceInfo(
                    address, name, null, null,
                    deviceUuids
                )
                val r = ResultCallback(1)

                val eventsApi = task as BluetoothEventsApi
                val suffix = eventsApi.messageChannelSuffix
                // A non-empty suffix is appended after a dot, so suffix "left" gives
                // "...onDeviceConnected.left", while an empty suffix leaves the base name.
                val channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDeviceConnected" +
                        (if (suffix.length > 0) "." + suffix else "")
                PlatformChannel(eventsApi.binaryMessenger, channelName, BluetoothEventsApi.codec, null)
                    .send(listOf(descriptor), ChannelReplyHandler(r, channelName, 15))
                (arg3 as (Result<Unit>) -> Unit)(Result.success(Unit))
            }
            // Sends the bytes collected so far, together with the reader's address, on the
            // onDataReceived channel, using the same suffix rule.
            26 -> {
                // toByteArray() copies the stream's current contents, so later writes to the
                // stream do not change this message.
                val byteArray = (arg2 as ByteArrayOutputStream).toByteArray()
                val destination = arg3 as Reader
                val r = com.mapbox.maps.mapbox_maps.offline.b_2(18)
                val eventsApi = task as BluetoothEventsApi
                val deviceId = destination.address
                val suffix = eventsApi.messageChannelSuffix
                val channelName =
                    "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDataReceived" +
                        (if (suffix.length > 0) "." + suffix else "")
                PlatformChannel(eventsApi.binaryMessenger, channelName, BluetoothEventsApi.codec, null)
                    .send(listOf<Any>(byteArray, deviceId), ChannelReplyHandler(r, channelName, 16))
            }
            27 -> ExternalParser.c(task as ExternalParser, arg2 as InputStream, arg3 as Metadata)

            28 -> SessionManager.e(task as SessionManager, arg2 as Context, arg3 as SessionDetails)

            else -> {
                // Any kind not matched above, including negative values, wraps the payload in a
                // new PerfMetric builder and dispatches it with the process state.
                val hub = task as TransportHub
                val newBuilder = PerfMetric.newBuilder()
                newBuilder.setPayload(arg2 as MetricPayload)
                hub.dispatch(newBuilder, arg3 as ProcessState)
            }
        }
    }
}

/*
 * Adapts one object to many callback interfaces. Each override casts the stored target to the type
 * its branch needs and passes the callback's argument on to a static helper, so one class stands
 * in for many small listener objects. The kind number is fixed at construction and picks the
 * helper inside overrides that have more than one branch; overrides with a single branch ignore
 * it. A dispatcher only works with the interfaces whose casts its target satisfies, because a
 * non-null target of another type fails the cast. The two message-channel paths wrap a result or a
 * thrown error in a list before replying.
 */
package app.bridge

import android.os.Handler
import android.util.Log
import android.view.View

import ble.BleResultHandler
import io.flutter.util.ViewUtils.ViewVisitor as ViewCondition
import camera.CameraListener
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.lorvevel.libcommon.CommonUtils
import com.mapbox.common.OfflineSwitchObserver
import com.mapbox.common.location.GoogleDeviceLocationProvider
import com.mapbox.common.module.MapboxHttpClient
import com.mapbox.maps.CameraChangedCoalesced
import com.mapbox.maps.CameraChangedCoalescedCallback
import com.mapbox.maps.MapController
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.MapLoadingErrorDelegate
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.MapboxMapRecorder
import com.mapbox.maps.NativeObserver
import com.mapbox.maps.PerformanceStatistics
import com.mapbox.maps.PerformanceStatisticsCallback
import com.mapbox.maps.PlaybackFinished
import com.mapbox.maps.RenderFrameFinished
import com.mapbox.maps.RenderFrameFinishedCallback
import com.mapbox.maps.debugoptions.DebugOptionsController
import com.mapbox.maps.mapbox_maps.PerformanceStatisticsController
import com.mapbox.maps.mapbox_maps.pigeons._ViewportMessenger
import com.mapbox.maps.renderer.MapboxRenderer
import com.signify.hue.flutterreactiveble.PluginController
import e9.c_2 as ObjectConsumer
import io.flutter.plugin.common.BasicMessageChannel
import media.ExtraRenderer
import media.PlayerSetup
import playback.RenderListener
import playback.RendererProvider
import recorder.RecorderCallback
import renderers.RendererDispatcher
import support.ReplyErrors
import tasks.FailureListener

import java.lang.reflect.Constructor

/**
 * target and kind never change after construction. kind is read only in
 * run(CameraChangedCoalesced), accept, construct, reply, onMessage and sendMapLoadingError.
 */
class CallbackDispatcher(val target : Any?, val kind : Int) : ViewCondition, BasicMessageChannel.Reply<Any?>, BasicMessageChannel.MessageHandler<Any?>,
        RendererProvider, ObjectConstructor<Any?>, FailureListener, OfflineSwitchObserver,
        CameraChangedCoalescedCallback, MapLoadingErrorDelegate, PlaybackFinished, PerformanceStatisticsCallback,
        RenderFrameFinishedCallback, ObjectConsumer {

    override fun run() {
        MapboxMapRecorder.a(target as RecorderCallback?)
    }


    /**
     * Kind 9 treats the target as a camera listener and passes it to MapController.b. Every other
     * kind, for example 0, passes the event to DebugOptionsController.a instead.
     */
    override fun run(finished: CameraChangedCoalesced) = when (kind) {
        9 -> MapController.b(target as CameraListener?, finished)
        else -> DebugOptionsController.a(target as DebugOptionsController?, finished)
    }

    override fun run(stats: PerformanceStatistics) {
        PerformanceStatisticsController.a(target as PerformanceStatisticsController?, stats)
    }

    override fun run(renderFrameFinished: RenderFrameFinished) {
        MapboxRenderer.c(target as MapboxRenderer?, renderFrameFinished)
    }

    // True when the view is an instance of any of the target classes.
    @Suppress("UNCHECKED_CAST")
    override fun run(view: View) = (target as Array<Class<*>>).any { it.isInstance(view) }

    /**
     * Builds the base renderers with a RendererDispatcher over the target's source, using the
     * fixed kind 19 rather than this dispatcher's kind, then appends one ExtraRenderer built from
     * the same target. The target must be a non-null PlayerSetup.
     */
    override fun buildRenderers(
            handler: Handler,
            firstListener: RenderListener,
            secondListener: RenderListener,
            thirdListener: RenderListener,
            fourthListener: RenderListener
    ) =
            (RendererDispatcher((target as PlayerSetup).source, 19).buildRenderers(
                    handler,
                    firstListener,
                    secondListener,
                    thirdListener,
                    fourthListener
            ) + ExtraRenderer(target))

    /**
     * Kinds 17 to 28 each go to one PluginController helper, with the target cast to the type that
     * helper takes. Any other kind, for example 0 or 29, falls to PluginController.n with the
     * target as a BleResultHandler. The kinds are distinct constants, so the order of the branches
     * has no effect.
     */
    override fun accept(result: Any?) = when (kind) {
        20 -> PluginController.y(target as com.signify.hue.flutterreactiveble.b_2?, result)
        21 -> PluginController.o(target as BleResultHandler?, result)
        25 -> PluginController.h(target as com.signify.hue.flutterreactiveble.d_2?, result)
        26 -> PluginController.A(target as com.signify.hue.flutterreactiveble.d_2?, result)
        22 -> PluginController.l(target as com.signify.hue.flutterreactiveble.a_2?, result)
        17 -> PluginController.v(target as com.signify.hue.flutterreactiveble.b_2?, result)
        19 -> PluginController.i(target as com.signify.hue.flutterreactiveble.c_2?, result)
        28 -> PluginController.m(target as com.signify.hue.flutterreactiveble.b_2?, result)
        27 -> PluginController.x(target as com.signify.hue.flutterreactiveble.a_2?, result)
        18 -> PluginController.a(target as com.signify.hue.flutterreactiveble.b_2?, result)
        23 -> PluginController.k(target as BleResultHandler?, result)
        24 -> PluginController.t(target as com.signify.hue.flutterreactiveble.c_2?, result)
        else -> PluginController.n(target as BleResultHandler?, result)
    }

    /**
     * Kind 5 calls the target Constructor with no arguments, so that constructor must take none.
     * Any other kind allocates an instance of the target Class through UnsafeAllocator, which runs
     * no constructor, so the fields keep their default values.
     */
    override fun construct(): Any? = when (kind) {
        5 -> (target as Constructor<*>).newInstance()
        else -> UnsafeAllocator.INSTANCE.newInstance(target as Class<*>)
    }

    // Handles the reply to a pigeon_newInstance call; only error replies are reported.
    override fun reply(
            reply: Any?
    ) {
        // Kind 1 selects the WebViewPoint channel and API name. Any other kind, such as 2, selects
        // X509Certificate. The channel name appears only in the channel-error report.
        val channelName =
                when (kind) {
                    1 -> "dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance"
                    else -> "dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance"
                }
        val apiName =
                when (kind) {
                    1 -> "WebViewPoint"
                    else -> "X509Certificate"
                }
        // The target must be a ReplyContext; its callback receives any error that is reported.
        val callback = (target as ReplyContext).callback
        // A list with more than one element is read as [code, message, details]. A list with zero
        // or one element counts as success and nothing is reported. A reply that is not a list,
        // including null, is reported as a channel error that names the channel.
        if (reply is List<*>) {
            if (reply.size > 1) {
                val error = reply[0] as String
                val errorMessage = reply[1] as String
                val errorDetails = reply[2] as String?
                ReplyErrors.reportError(DeviceInfo(error, errorMessage, errorDetails), apiName, callback)
            }
        } else {
            ReplyErrors.reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: '$channelName'.",
                    "",
                    apiName,
                    callback
            )
        }
    }

    override fun onMessage(p: Any?, v: BasicMessageChannel.Reply<Any?>) {
        when(kind) {
            // Kind 0 serves the host API call: the first argument is read as a Long instance id
            // and passed along with a HandlerCallback that wraps the handler. Other kinds hand the
            // whole message and its reply to _ViewportMessenger.a.
            0 -> {
                val handler = target as HostApiHandler
                val args = p as List<*>
                val instanceIdentifierArg = args[0] as Long
                // Errors are sent back as [code, message, details].
                val result: List<Any?> =
                        try {
                            (handler.registrar.api as IdRequestHandler).handle(instanceIdentifierArg, HandlerCallback(handler))
                            // Success replies with a one-element list holding null, which the
                            // caller can tell apart from the three-element error form.
                            listOf(null)
                        } catch (exception: Throwable) {
                            // A DeviceInfo keeps its own code, message and details. Any other
                            // Throwable reports its simple class name, its toString text, and a
                            // string that CommonUtils builds from a "Cause: " prefix and the
                            // exception.
                            if (exception is DeviceInfo) {
                                listOf(*arrayOf<Any?>(exception.code, exception.errorMessage, exception.details))
                            } else {
                                listOf(*arrayOf(
                                        exception.javaClass.simpleName,
                                        exception.toString(),
                                        CommonUtils.appendThrowableTrace(exception, StringBuilder("Cause: "), ", Stacktrace: ", exception)
                                ))
                            }
                        }
                // The reply is sent once, after either branch, so an error thrown by the handler
                // still produces a reply.
                v.reply(result)

            }
            else -> _ViewportMessenger.a(target as _ViewportMessenger?, p, v)
        }
    }

    /**
     * Kind 10 reports the error through the target as a NativeObserver; every other kind reports
     * it through the target as a MapboxMap.
     */
    override fun sendMapLoadingError(error: MapLoadingError) =
            when (kind) {
                10 -> MapboxMap.s(target as NativeObserver?, error)
                else -> MapboxMap.v(target as MapboxMap?, error)
            }

    override fun statusChanged(status: Boolean) {
        MapboxHttpClient.a(target as MapboxHttpClient?, status)
    }

    override fun onFailure(e: Exception) = GoogleDeviceLocationProvider.i(target as GoogleDeviceLocationProvider?, e)

}

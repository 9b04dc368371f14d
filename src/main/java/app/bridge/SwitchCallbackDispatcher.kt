/*
 * Implements many callback interfaces on one class that holds no target, only a kind number. Each
 * override either passes its argument to a static helper, returns a fixed value, or builds a new
 * object. Kind picks the branch only in construct, run(Expected) and onFailure; every other
 * override ignores it. The message handler reads one string id, resolves it, and replies with
 * either a one-element result list or a three-element error list.
 */
package app.bridge

import android.util.Log
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsState
import com.lorvevel.libcommon.CommonUtils
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.util.ViewUtils.ViewVisitor as ViewCondition
import okhttp3.Call as HttpCall
import okhttp3.EventListener.Factory as ListenerFactory
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.common.FlushOperationResultCallback
import com.mapbox.common.location.GoogleDeviceLocationProvider
import com.mapbox.common.module.MapboxHttpClient
import com.mapbox.common.module.cronet.LazyEngine
import com.mapbox.common.module.okhttp.NetworkUsageListener
import com.mapbox.maps.FeatureStateOperationCallback
import com.mapbox.maps.MapIdle
import com.mapbox.maps.MapIdleCallback
import com.mapbox.maps.MapLoaded
import com.mapbox.maps.MapLoadedCallback
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.MapLoadingErrorDelegate
import com.mapbox.maps.MapProvider
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.NativeObserver
import com.mapbox.maps.StyleImageMissing
import com.mapbox.maps.StyleImageMissingCallback
import components.ComponentCreator
import components.ComponentSource
import errors.ErrorListener
import lookup.StringResolver
import setup.ConfigSource
import tasks.FailureListener
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

/**
 * kind is the only state, so two dispatchers with the same kind behave identically.
 */
class SwitchCallbackDispatcher(val kind : Int) : ViewCondition, InsetsListener, ErrorListener,
        BasicMessageChannel.MessageHandler<Any?>, ComponentCreator, ObjectConstructor<Any?>, FailureListener,
        Expected.Transformer<Any?, Any?>, ListenerFactory, FlushOperationResultCallback, FeatureStateOperationCallback,
        MapLoadingErrorDelegate, MapIdleCallback, StyleImageMissingCallback, MapLoadedCallback
{

    // The argument is not used; this dispatcher starts with kind 0.
    constructor(setup: ConfigSource?) : this(0)

    // Matches a view only while that view currently has focus.
    override fun run(view: View) = view.hasFocus()

    override fun create(call: HttpCall) = NetworkUsageListener.a(call)

    // Errors are dropped: nothing is logged, stored or rethrown.
    override fun onError(error: Exception) {

    }

    // Kinds 5 to 12 each map to their own factory. Any other kind, including the 0 set by the
    // secondary constructor, uses the last (ConcurrentSkipListMap).
    // The factories are gson's ConstructorConstructor lambdas; kinds 5 to 12 and else follow gson's own order of
    // them (newCollectionConstructor, then newMapConstructor).
    override fun construct(): Any? = when(kind) {
        5 -> ArrayList<Any?>()
        6 -> LinkedHashSet<Any?>()

        7 -> TreeSet<Any?>()
        8 -> ArrayDeque<Any?>()
        9 -> LinkedTreeMap<Any?, Any?>()
        10 -> LinkedHashMap<Any?, Any?>()
        11 -> TreeMap<Any?, Any?>()
        12 -> ConcurrentHashMap<Any?, Any?>()
        else -> ConcurrentSkipListMap<Any?, Any?>()
    }

    // Returns the given insets unchanged, without consuming any of them.
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsState) = insets

    override fun createComponent(container: ComponentSource) = FirebaseInstallationsRegistrar.a(container)

    // Kinds 19 and 20 go to MapProvider helpers, and kinds 21, 23, 24 and 25 go to MapboxMap
    // helpers. Kind 22 and any other kind, including 0, fall through to MapboxMap.p.
    override fun run(result: Expected<String, None>) = when (kind) {
        19 -> MapProvider.a(result)
        20 -> MapProvider.b(result)
        21 -> MapboxMap.o(result)
        23 -> MapboxMap.m(result)
        24 -> MapboxMap.f(result)
        25 -> MapboxMap.n(result)
        else -> MapboxMap.p(result)
    }

    override fun sendMapLoadingError(error: MapLoadingError) = MapboxMap.u(error)

    override fun run(mapIdle: MapIdle) = NativeObserver.l(mapIdle)

    // The argument is cast to a nullable String, so null is passed on but a non-string argument
    // fails the cast.
    override fun invoke(p1: Any?): Any? = (MapboxHttpClient.f(p1 as String?))

    override fun run(mapLoaded: MapLoaded) = NativeObserver.k(mapLoaded)

    override fun run(p: StyleImageMissing?) = NativeObserver.a(p)

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(p: Any?, v: BasicMessageChannel.Reply<Any?>) {
        // The message must be a list whose first element is a String id. These casts run before
        // the try block, so if they fail, the failure is not turned into an error reply.
        val args = p.let { it as List<Any?> }
        val additionalIdArg = (args[0] as String)
        // Errors are sent back as [code, message, details].
        val result: List<Any?> =
                try {
                    // Success is a one-element list holding the resolved value.
                    listOf(StringResolver.resolve(additionalIdArg))
                } catch (exception: Throwable) {
                    // A DeviceInfo supplies its own code, message and details. Any other Throwable
                    // is described by its class name, its text, and a trace string built by
                    // CommonUtils.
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
        // The reply is sent after either branch, so a failed resolve still answers the caller.
        v.reply(result)
    }

    override fun onFailure(e: Exception) {
        // Kinds 14 and 15 each go to their own GoogleDeviceLocationProvider helper. Every other
        // kind, such as the 0 set by the ConfigSource constructor, goes to LazyEngine.b.
        when (kind) {
            14 ->
                    GoogleDeviceLocationProvider.d(e)
            15 ->
                    GoogleDeviceLocationProvider.f(e)
            else ->
                    LazyEngine.b(e)
        }
    }


}

/*
 * Packs several unrelated roles into one class; the constructor sets `kind`, and each role reads
 * the untyped `first` and `second` slots as its own types. The roles are a main-thread log poster,
 * a platform-view dispatcher, a rollouts-metadata parser, a caption-track builder, observer
 * forwarding, a linked queue and a share method-call handler. The dispatcher sends a view id to
 * the `r_2` registry when that registry finds it, and otherwise to the `s_2` controller. Every
 * method casts the slots, so callers must build the instance with the constructor that matches the
 * methods they call, or a cast fails.
 */
package bluetooth.classic

import android.media.MediaCodec
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import com.google.android.gms.common.GoogleApiAvailability
import com.signify.hue.flutterreactiveble.ble.ReactiveBleClient
import com.signify.hue.flutterreactiveble.ble.RequestConnectionPrioritySuccess
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable
import java.util.HashSet
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import threading.ActionRunnable

// `kind` selects which of the several roles this instance plays.
open class DelegatingHandler private constructor(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?,
) : io.flutter.plugin.platform.l_2, K8.m_2, a9.b_2, a9.r_2, O4.e_2, h9.f_2, MethodChannel.MethodCallHandler {
    constructor(kind: Int) : this(
        kind,
        null,
        null
    )

    /**
     * The slots are taken in swapped order, second before first, which gives this constructor a
     * signature distinct from the other three-argument one.
     */
    constructor(second: Any?, kind: Int, first: Any?) : this(kind, first, second)

    constructor(first: Any?, second: Serializable?, kind: Int) : this(
        kind,
        first,
        second
    )

    /**
     * Kind 9 puts an empty SparseIntArray in `first` and the availability object in `second`, and
     * hands that object to q4.D_2.h during construction.
     */
    constructor(apiAvailability: GoogleApiAvailability?) : this(9, SparseIntArray(), apiAvailability) {
        q4.D_2.h(apiAvailability)
    }

    /**
     * Kind 0 is the logging role: runOnMainThread posts to the Handler in `first`, and
     * LoggingAction reads the PluginEventsApi from `second`.
     */
    constructor(handler: Handler, delegate: PluginEventsApi?) : this(0, handler, delegate)

    /**
     * Kind 10 is the share role used by onMethodCall: `first` receives the call arguments and
     * `second` holds the pending result and its flag.
     */
    constructor(share: J1.b_2?, manager: w8.b_2) : this(
        10,
        share,
        manager
    )

    // Linked queue: `first` holds the producer end, `second` the consumer end.
    constructor() : this(8, AtomicReference<p9.a_2>(), AtomicReference<p9.a_2>()) {
        // Both ends start at the same empty node, so isEmpty is true until the first offer links a
        // node after it.
        val node = p9.a_2()
        (second as AtomicReference<p9.a_2>).lazySet(node)
        (first as AtomicReference<p9.a_2>).getAndSet(node)
    }

    /**
     * Kind 14 keeps the formats in `first` and a null-filled array of the same length in `second`,
     * which buildCaptionTracks fills one index per format.
     */
    constructor(formats: List<*>) : this(14, formats, arrayOfNulls<T0.F_2>(formats.size))

    /**
     * Kind 11 pairs the crypto info with a Pattern built with zero encrypt and zero skip blocks.
     */
    constructor(cryptoInfo: MediaCodec.CryptoInfo?) : this(11, cryptoInfo, MediaCodec.CryptoInfo.Pattern(0, 0))

    /**
     * For each index it asks extractorOutput for a track keyed by the reader's `d` with type 3,
     * derives a new format from the matching caption format, and stores the track at that index of
     * `second`. The loop ends at the array length, which the kind 14 constructor makes equal to
     * the list size. An empty list returns at once.
     */
    fun buildCaptionTracks(extractorOutput: T0.p_2?, sampleReader: z1.E_2) {
        var i = 0
        while (true) {
            val other = second as Array<T0.F_2?>
            if (i >= other.size) {
                return
            }
            sampleReader.a()
            sampleReader.b()
            // extractorOutput is only dereferenced when there is at least one format.
            val trackOutput = extractorOutput!!.t(sampleReader.d, 3)
            val format = (first as List<*>)[i] as s0.o_2
            val mimeType: String? = format.m
            // Only the CEA-608 and CEA-708 MIME types make the check true, and the actual type
            // goes into the message passed with it.
            val isCaptionMime = "application/cea-608" == mimeType || "application/cea-708" == mimeType
            v0.a_2.c("Invalid closed caption MIME type provided: " + mimeType, isCaptionMime)
            var language: String? = format.a
            // A format without a language takes the reader's `e` field, read after a further call
            // to b.
            if (language == null) {
                sampleReader.b()
                language = sampleReader.e
            }
            val builder = s0.n_2()
            builder.a = language
            builder.l = s0.C_2.l(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.E = format.F
            builder.o = format.p
            trackOutput.d(s0.o_2(builder))
            other[i] = trackOutput
            i++
        }
    }

    fun logDebug(message: String) {
        runOnMainThread(LoggingAction(this, message, 1))
    }

    /**
     * Builds one assignment per entry of snapshot.g from its rolloutId, its variantId, the first
     * affected key, that key's value and snapshot.f, and collects them into the set handed to
     * A6.d_2. Any JSONException stops parsing and is rethrown wrapped in w6.c_2. A missing
     * rolloutId or variantId fails this way. An empty array yields an empty set.
     */
    @Throws(w6.c_2::class)
    fun parseRolloutsState(snapshot: x6.e_2): A6.d_2 {
        val jSONArray = snapshot.g
        val indexOfKey = snapshot.f
        val hashSet = HashSet<Any?>()
        var i = 0
        while (i < jSONArray.length()) {
            try {
                val jSONObject = jSONArray.getJSONObject(i)
                val string = jSONObject.getString("rolloutId")
                val jSONArray2 = jSONObject.getJSONArray("affectedParameterKeys")
                if (jSONArray2.length() > 1) {
                    Log.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            string,
                            jSONArray2
                        )
                    )
                }
                // An empty affectedParameterKeys array gives the default here instead of throwing.
                val optString = jSONArray2.optString(0, "")
                // The key is looked up first in the `first` source, and JSONException from a
                // missing key is swallowed so lookup falls through to the `second` source. For
                // example, a key found only in the second source takes its value from there, and a
                // key found in neither becomes "".
                val primary = (first as x6.c_2).c()
                var str: String? = null
                if (primary != null) {
                    try {
                        str = primary.b.getString(optString)
                    } catch (unused: JSONException) {
                    }
                }
                var str2 = str
                if (str == null) {
                    val fallback = (second as x6.c_2).c()
                    str2 = null
                    if (fallback != null) {
                        try {
                            str2 = fallback.b.getString(optString)
                        } catch (unused2: JSONException) {
                        }
                    }
                    str2 = if (str2 == null) {
                        ""
                    } else {
                        str2
                    }
                }
                // Read only for its side effect of initialising A6.e_2.
                A6.e_2.a
                val rolloutAssignmentBuilder = A6.b_2()
                if (string == null) {
                    throw NullPointerException("Null rolloutId")
                }
                rolloutAssignmentBuilder.a = string
                val variantId = jSONObject.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                rolloutAssignmentBuilder.b = variantId
                if (optString == null) {
                    throw NullPointerException("Null parameterKey")
                }
                rolloutAssignmentBuilder.c = optString
                rolloutAssignmentBuilder.d = str2
                rolloutAssignmentBuilder.e = indexOfKey
                // Sets bit 1 of the flag byte after `e` is assigned and keeps the other bits.
                rolloutAssignmentBuilder.f = (rolloutAssignmentBuilder.f.toInt() or 1).toByte()
                hashSet.add(rolloutAssignmentBuilder.a())
                i++
            } catch (e: JSONException) {
                throw w6.c_2(
                    "Exception parsing rollouts metadata to create RolloutsState.",
                    e
                )
            }
        }
        return A6.d_2(
            hashSet
        )
    }

    fun logInfo(message: String) {
        runOnMainThread(LoggingAction(this, message, 2))
    }

    /**
     * On the main looper the action runs synchronously before returning. From any other thread it
     * is wrapped and posted to the kind 0 Handler, so it runs later. Either way its return value
     * is discarded.
     */
    fun runOnMainThread(action: () -> Any) {
        if (Looper.getMainLooper().isCurrentThread) {
            action.invoke()
            return
        }
        val runnable: Runnable = ActionRunnable(action, 2)
        (first as Handler).post(runnable)
    }

    fun logWarning(message: String) {
        runOnMainThread(LoggingAction(this, message, 0))
    }

    /**
     * Sets the flag on the `s_2` reached through the controller's `V.b`, not on the controller
     * itself.
     */
    override fun c(w: Boolean) {
        ((first as io.flutter.plugin.platform.s_2).V.b as io.flutter.plugin.platform.s_2).w = w
    }

    /**
     * The same container goes to both the controller and the registry, so whichever one owns a
     * view sees it.
     */
    override fun d(container: io.flutter.view.m_2) {
        (first as io.flutter.plugin.platform.s_2).i.a = container
        (second as io.flutter.plugin.platform.r_2).h.a = container
    }

    /**
     * Mapping goes to the registry's `r` when the registry finds the view, and otherwise to the
     * controller's `V`; k, m and o route the same way.
     */
    override fun e(viewId: Int, mapToId: Int) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(viewId) != null) {
            registry.r.e(viewId, mapToId)
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.e(viewId, mapToId)
    }

    /**
     * Requests for views the registry owns are dropped without a call. The method i follows the
     * same rule.
     */
    override fun f(request: K8.l_2, options: K3.f_2) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(request.a) != null) {
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.f(
            request,
            options
        )
    }

    /**
     * When the registry finds the view, its `g` is called a second time for the return value.
     */
    override fun g(i: Int): View? {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(i) != null) {
            return registry.g(i)
        }
        return (first as io.flutter.plugin.platform.s_2).g(i)
    }

    @Throws(B0.t_2::class)
    override fun h(viewEvent: K8.j) {
        (first as io.flutter.plugin.platform.s_2).V.h(viewEvent)
    }

    override fun i(viewId: Int, x: Double, y: Double) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(viewId) != null) {
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.i(
            viewId,
            x,
            y
        )
    }

    /**
     * Registry-owned views always report false here.
     */
    override fun j(i: Int): Boolean {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(i) != null) {
            return false
        }
        return (first as io.flutter.plugin.platform.s_2).j(i)
    }

    override fun k(i: Int) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(i) != null) {
            registry.r.k(i)
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.k(i)
    }

    /**
     * Both sides are cleaned up, the controller first.
     */
    override fun l() {
        (first as io.flutter.plugin.platform.s_2).l()
        (second as io.flutter.plugin.platform.r_2).l()
    }

    override fun m(action: K8.k_2) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(action.a) != null) {
            registry.r.m(action)
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.m(action)
    }

    @Throws(B0.t_2::class)
    override fun n(viewEvent: K8.j): Long {
        return (first as io.flutter.plugin.platform.s_2).V.n(viewEvent)
    }

    override fun o(i: Int) {
        val registry = second as io.flutter.plugin.platform.r_2
        if (registry.g(i) != null) {
            registry.r.o(i)
            return
        }
        (first as io.flutter.plugin.platform.s_2).V.o(i)
    }

    /**
     * Every kind forwards the error to the observer in `first`.
     */
    override fun onError(e: Throwable) {
        when (kind) {
            2 -> {
                (first as a9.r_2).onError(e)
            }
            3 -> {
                (first as a9.r_2).onError(e)
            }
            else -> {
                (first as a9.r_2).onError(e)
            }
        }
    }

    /**
     * Kind 3 stores the disposable once into the holder in `second`. Other kinds pass it on to the
     * observer.
     */
    override fun a(disposable: c9.c_2) {
        when (kind) {
            2 -> {
                (first as a9.r_2).a(disposable)
            }
            3 -> {
                f9.c_2.setOnce(second as i9.d_2, disposable)
            }
            else -> {
                (first as a9.r_2).a(disposable)
            }
        }
    }

    /**
     * Removes the key in `first` from the map behind `second`; the task argument is not read.
     */
    override fun onComplete(task: O4.k_2) {
        val map = (second as V7.i_2).c as MutableMap<Any?, Any?>
        map.remove(first as O4.l_2)
    }

    /**
     * Kind 8 polls repeatedly, stopping when a poll returns null or the queue reads empty after a
     * poll. Other kinds drop both slots, after which any method that casts them fails.
     */
    override fun clear() {
        when (kind) {
            8 -> {
                while (true) {
                    val poll: Any? = poll()
                    if (poll == null || this.isEmpty()) {
                        break
                    }
                }
            }
            else -> {
                first = null
                second = null
            }
        }
    }

    /**
     * Apart from kind 3, the consumer in `second` sees the value first. If it throws, the value is
     * not forwarded and the throwable goes to J5.u0_2.C and then to onError.
     */
    override fun b(value: Any?) {
        when (kind) {
            3 -> {
                (first as a9.r_2).b(value)
            }
            else -> {
                val observer = first as a9.r_2
                try {
                    ((second as j9.f_2).c as e9.c_2).accept(value)
                } catch (th: Throwable) {
                    J5.u0_2.C(th)
                    observer.onError(th)
                    return
                }
                observer.b(value)
            }
        }
    }

    /**
     * Converts the holder's string through ReactiveBleClient.A on completion and emits the result
     * through b. A throw or a null result is reported with onError instead.
     */
    override fun onComplete() {
        val holder = (second as j9.f_2).c as G5.q_2
        val observer = first as a9.r_2
        val success: RequestConnectionPrioritySuccess?
        try {
            success = ReactiveBleClient.A(holder.b as String)
        } catch (th: Throwable) {
            J5.u0_2.C(th)
            observer.onError(th)
            return
        }
        if (success == null) {
            observer.onError(NullPointerException("The value supplied is null"))
            return
        }
        observer.b(success)
    }

    /**
     * The new node is swapped in as the producer end, and only then linked from the previous tail.
     * Until that lazySet lands, a consumer can see the tail moved but not linked, which poll waits
     * out. No capacity is checked, so a non-null element always gets true.
     */
    override fun offer(element: Any?): Boolean {
        if (element == null) {
            throw NullPointerException("Null is not a valid element")
        }
        val node = p9.a_2()
        node.a = element
        (first as AtomicReference<p9.a_2>).getAndSet(node)!!.lazySet(node)
        return true
    }

    /**
     * Empty means both ends point at one node. During an offer the producer end has already moved,
     * so this reads non-empty before the link is visible.
     */
    override fun isEmpty(): Boolean {
        return (second as AtomicReference<*>).get() === (first as AtomicReference<*>).get()
    }

    /**
     * The consumer end points at an already-consumed node, and the value lives in the next node.
     * Taking it clears that node's value and makes that node the new consumed node. For example,
     * after offer(A), poll returns A and leaves the consumer end on A's node holding null. Null is
     * returned only when no next node exists and the consumer node is still the producer end.
     */
    override fun poll(): Any? {
        val next = second as AtomicReference<p9.a_2>
        val node: p9.a_2 = next.get()!!
        val next2: p9.a_2? = node.get()
        if (next2 != null) {
            val value: Any? = next2.a
            next2.a = null
            next.lazySet(next2)
            return value
        }
        if (node === (first as AtomicReference<*>).get()) {
            return null
        }
        // A producer has swapped the tail but not linked it yet; wait for the link.
        var next3: p9.a_2?
        do {
            next3 = node.get()
        } while (next3 == null)
        val value2: Any? = next3.a
        next3.a = null
        next.lazySet(next3)
        return value2
    }

    /**
     * Non-map arguments throw before any share state changes. If the flag was not true, any stored
     * result is first answered with the unavailable string. In both branches the result is then
     * stored with the flag false, so a newer call replaces an older pending one.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val obj: Any? = call.arguments
        if (obj !is Map<*, *>) {
            throw IllegalArgumentException("Map arguments expected")
        }
        val share = second as w8.b_2
        if (!(share.b.compareAndSet(true, false))) {
            val pendingResult: MethodChannel.Result? = share.a
            if (pendingResult != null) {
                pendingResult.success("dev.fluttercommunity.plus/share/unavailable")
            }
            SharePlusPendingIntent.a = ""
            share.b.set(false)
            share.a = result as MethodChannel.Result
        } else {
            SharePlusPendingIntent.a = ""
            share.b.set(false)
            share.a = result as MethodChannel.Result
        }
        try {
            // A successful share leaves `result` stored and the flag false, without answering it
            // here. Any other method name gets notImplemented.
            if (call.method == "share") {
                (first as J1.b_2).A(obj)
            } else {
                (result as MethodChannel.Result).notImplemented()
            }
        } catch (th: Throwable) {
            // A failure resets the flag to true and clears the stored result before reporting the
            // error, so the next call takes the compareAndSet path.
            share.b.set(true)
            share.a = null
            (result as MethodChannel.Result).error("Share failed", th.message, th)
        }
    }
}

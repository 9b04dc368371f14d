/*
 * Holds six untyped fields whose meaning depends on which constructor built the instance, and each
 * method reads them with its own casts. The uses include PCM mixing and playback, media-period
 * lookup, drawable tinting, HTTP service proxies, scan-record getters, serial element
 * registration, map camera observation and request-attribute building. A method only works on an
 * instance made by the constructor that fills the fields it casts; on any other instance a call
 * can fail with ClassCastException. For playback, the Context constructor builds the AudioTrack,
 * play() starts a PlaybackThread and an optional gain HandlerThread, and stopPlayback() joins and
 * clears both so that play() can be called again.
 */
package app.player

import Oa.N_2
import Q7.D_2
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelUuid
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapController
import com.mapbox.maps.MapboxMap
import java.io.IOException
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import n.G0_2
import n.J0_2
import o5.U_2
import o5.Z_2
import s0.M_2
import s0.O_2
import okhttp3.HttpUrl as A_2
import player.PlayerCore as x_2
import app.fit.MusicFitWrapper
import app.plugin.OggDecoder

@Suppress("UNCHECKED_CAST")
class MusicPlayer : G7.j, R6.a_2, o2.b_2, W7.d_2 {
    val context: Any?
    var audioTrack: Any? = null
    var playbackThread: Any? = null
    var tracks: Any? = null
    var gains: Any? = null
    var gainController: Any? = null

    /**
     * Stores all six values as given, with no checks, for callers that already hold the parts.
     */
    constructor(
        context: Any?,
        audioTrack: Any?,
        playbackThread: Any?,
        tracks: Any?,
        gains: Any?,
        gainController: Any?
    ) {
        this.context = context
        this.audioTrack = audioTrack
        this.playbackThread = playbackThread
        this.tracks = tracks
        this.gains = gains
        this.gainController = gainController
    }

    /**
     * Sets up the playback case: tracks starts as an empty list and audioTrack gets a new
     * AudioTrack. playbackThread, gains and gainController stay null until play() or the caller
     * fills them.
     */
    constructor(applicationContext: Context) {
        context = applicationContext
        tracks = ArrayList<Any?>()
        // The output format is 44100 Hz, stereo, 16-bit PCM. The buffer is raised to at least 4096
        // bytes, so a platform minimum of 3528 becomes 4096, while 7104 is kept as is.
        val minBufferSize = AudioTrack.getMinBufferSize(
            44100,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(44100)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                    .build()
            )
            .setBufferSizeInBytes(if (minBufferSize <= 4096) 4096 else minBufferSize)
            .build()
        audioTrack = track
    }

    /**
     * Copies the record's parts into the fields: a to context, c to audioTrack, d to
     * playbackThread, e to tracks, b to gains and f to gainController. The getters a(), b(), d(),
     * g(), j(), k() and getBytes() later read these fields back.
     */
    constructor(scanRecord: R6.b_2) {
        context = scanRecord.a
        audioTrack = B9.k_2.d0(scanRecord.c)
        playbackThread = B9.k_2.d0(scanRecord.d)
        tracks = B9.k_2.d0(scanRecord.e)
        gains = B9.k_2.d0(scanRecord.b)
        gainController = scanRecord.f
    }

    /**
     * Builds the map case: run() later casts tracks to MapboxMap, so run() needs an instance from
     * this constructor. gains and gainController are left null.
     */
    constructor(delegateProvider: O5.c_2, settings: E7.a_2) {
        val mapDelegate = G7.i_2(delegateProvider)
        context = settings
        audioTrack = mapDelegate
        playbackThread = i7.p_2.b(delegateProvider.f as MapController)
        tracks = delegateProvider.b as MapboxMap
    }

    // Drawable resource ids, grouped by the tint they receive.
    constructor() {
        context = intArrayOf(2131230817, 2131230815, 2131230741)
        // getTintListForDrawable scans this array, gains and gainController with arrayContains, so
        // a drawable id belongs in only one of them to get one tint.
        audioTrack = intArrayOf(2131230765, 2131230800, 2131230772, 2131230767, 2131230768, 2131230771, 2131230770)
        playbackThread = intArrayOf(2131230814, 2131230816, 2131230758, 2131230810, 2131230811, 2131230812, 2131230813)
        tracks = intArrayOf(2131230790, 2131230756, 2131230789)
        gains = intArrayOf(2131230808, 2131230818)
        gainController = intArrayOf(2131230744, 2131230750, 2131230745, 2131230751)
    }

    /**
     * Builds the HTTP service case. callAdapter() reads the gains list, the three converter
     * methods read the tracks list, and create() hands this instance to each proxy handler.
     */
    constructor(
        httpClient: okhttp3.Call.Factory?,
        baseUrl: A_2?,
        converterFactories: List<Any?>?,
        callAdapterFactories: List<Any?>?,
        callbackExecutor: Executor?
    ) {
        context = ConcurrentHashMap<Any?, Any?>()
        audioTrack = httpClient
        playbackThread = baseUrl
        tracks = converterFactories
        gains = callAdapterFactories
        gainController = callbackExecutor
    }

    constructor(
        app: t5.f_2,
        metadata: Q.d_2?,
        userAgentProvider: a6.b_2?,
        heartBeatProvider: a6.b_2?,
        installations: b6.e_2?
    ) {
        // app.a() runs before app.a is read; the RPC helper built from the app's context is what
        // startRpc() later casts out of playbackThread.
        n4.b_2.h
        app.a()
        val appContext = app.a
        val rpc = n4.b_2(appContext)
        context = app
        audioTrack = metadata
        playbackThread = rpc
        tracks = userAgentProvider
        gains = heartBeatProvider
        gainController = installations
    }

    /**
     * element() keeps the four lists in step, so index i in audioTrack, tracks, gains and
     * gainController describes the same element. playbackThread holds the set of names used to
     * reject duplicates.
     */
    constructor(serialName: String?) {
        context = serialName
        audioTrack = ArrayList<Any?>()
        playbackThread = HashSet<Any?>()
        tracks = ArrayList<Any?>()
        gains = ArrayList<Any?>()
        gainController = ArrayList<Any?>()
    }

    /**
     * Fills the fields that updateMediaPeriodTimelines() and addTimelineForMediaPeriod() read:
     * audioTrack as the queue and playbackThread as the map of known timelines.
     */
    constructor(period: M_2) {
        context = period
        o5.E_2.b
        audioTrack = U_2.e
        playbackThread = Z_2.g
    }

    companion object {
        // Sums the weighted sample of every active track at the given frame, clamped to 16 bits.
        @JvmStatic
        fun mixSample(player: MusicPlayer, frame: Int): Short {
            // Track i is paired with gains[i], and each sample is read at the track's own position
            // plus frame. With gains [0.5, 1.0] and samples 20000 and 30000 the sum is 40000,
            // which is clamped to 32767.
            val trackList = player.tracks as ArrayList<*>
            val size = trackList.size
            var sum = 0.0f
            for (i in 0 until size) {
                // gains is read again on every pass, so a gain array swapped in from another
                // thread takes effect partway through a frame.
                val gainArray = player.gains as FloatArray?
                val value: Float
                // A track at position -1 adds nothing. If gains is null or shorter than the track
                // list, every track adds 0 and the frame is silent.
                if (i < trackList.size && (trackList[i] as Track).position != -1 &&
                    gainArray != null && gainArray.size >= trackList.size
                ) {
                    val gain = gainArray[i]
                    val track = trackList[i] as Track
                    val index = (trackList[i] as Track).position + frame
                    value = gain * track.samples[index]
                } else {
                    value = 0.0f
                }
                sum += value
            }
            // Clamping here keeps loud mixes from wrapping around when narrowed to Short.
            if (sum > 32767.0f) {
                return 32767
            }
            if (sum < -32768.0f) {
                return -32768
            }
            // toInt() truncates toward zero, so -1.7 becomes -1 and 2.9 becomes 2.
            return sum.toInt().toShort()
        }

        @JvmStatic
        fun arrayContains(array: IntArray, value: Int): Boolean {
            for (item in array) {
                if (item == value) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun createButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            val colors = IntArray(4)
            val highlight = J0_2.c(context, 2130968776)
            colors[0] = J0_2.b(context, 2130968774)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = J0_2.b
            states[1] = J0_2.d
            // compositeColors puts the highlight over baseColor; with baseColor 0 (fully
            // transparent) the result is the highlight color.
            val pressedColor = androidx.core.graphics.ColorUtils.compositeColors(highlight, baseColor)
            states[2] = J0_2.c
            val focusedColor = androidx.core.graphics.ColorUtils.compositeColors(highlight, baseColor)
            // ColorStateList takes the first state set that matches, so the J0_2.f entry must stay
            // last to act as the fallback.
            states[3] = J0_2.f
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun findCurrentMediaPeriod(
            player: x_2,
            queue: o5.E_2,
            playingPeriod: L0.E_2?,
            period: M_2
        ): L0.E_2? {
            // The queue is searched for the first period that matches the uid, ad group and ad
            // index the player reports. If the queue is empty, the period passed in as
            // playingPeriod is checked instead; otherwise the result is null.
            val timeline: O_2 = player.B()
            player.X()
            val timelineEmpty = player.y0.a.p()
            // An empty timeline gives index 0, and the uid then becomes null, so only a period
            // whose uid equals null can match.
            val periodIndex = if (timelineEmpty) {
                0
            } else {
                val playbackInfo = player.y0
                playbackInfo.a.b(playbackInfo.b.a)
            }
            val periodUid: Any? = if (timeline.p()) null else timeline.l(periodIndex)
            // nextAdGroupIndex is only computed when I() is false and the timeline is not empty;
            // it is -1 otherwise. It uses the player's z() position converted by v0.r_2.J and
            // offset by period.e.
            val nextAdGroupIndex = if (!player.I() && !timeline.p()) {
                timeline.f(periodIndex, period, false).b(v0.r_2.J(player.z()) - period.e)
            } else {
                -1
            }
            // The queue is scanned front to back, so the earliest matching entry wins.
            for (i in 0 until queue.size) {
                val candidate = queue.get(i) as L0.E_2
                if (isMatchingMediaPeriod(candidate, periodUid, player.I(), player.w(), player.x(), nextAdGroupIndex)) {
                    return candidate
                }
            }
            // playingPeriod is only a fallback for an empty queue; a non-empty queue with no match
            // returns null even if playingPeriod would match.
            if (queue.isEmpty() && playingPeriod != null &&
                isMatchingMediaPeriod(playingPeriod, periodUid, player.I(), player.w(), player.x(), nextAdGroupIndex)
            ) {
                return playingPeriod
            }
            return null
        }

        @JvmStatic
        fun createRatingLayerDrawable(resourceManager: G0_2, context: Context, sizeRes: Int): LayerDrawable {
            // Both source drawables are turned into BitmapDrawables exactly size×size pixels, so
            // the rating layers tile evenly.
            val size = context.resources.getDimensionPixelSize(sizeRes)
            val baseDrawable = resourceManager.c(context, 2131230804)
            val secondaryDrawable = resourceManager.c(context, 2131230805)
            val background: BitmapDrawable
            val progress: BitmapDrawable
            // A bitmap drawable that already has the right size is reused. The progress layer gets
            // its own BitmapDrawable around the same bitmap, so the tile mode set below does not
            // change the background.
            if (baseDrawable is BitmapDrawable && baseDrawable.intrinsicWidth == size &&
                baseDrawable.intrinsicHeight == size
            ) {
                background = baseDrawable
                progress = BitmapDrawable(background.bitmap)
            } else {
                // Any other drawable is drawn into a new ARGB_8888 bitmap of size×size. Background
                // and progress share that bitmap but are separate drawables.
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                baseDrawable.setBounds(0, 0, size, size)
                baseDrawable.draw(canvas)
                background = BitmapDrawable(bitmap)
                progress = BitmapDrawable(bitmap)
            }
            // Only the progress layer repeats horizontally, so its one image is tiled across the
            // full width as the rating grows.
            progress.setTileModeX(Shader.TileMode.REPEAT)
            val secondaryProgress: BitmapDrawable
            if (secondaryDrawable is BitmapDrawable && secondaryDrawable.intrinsicWidth == size &&
                secondaryDrawable.intrinsicHeight == size
            ) {
                secondaryProgress = secondaryDrawable
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                secondaryDrawable.setBounds(0, 0, size, size)
                secondaryDrawable.draw(canvas)
                secondaryProgress = BitmapDrawable(bitmap)
            }
            // Layer order is background, secondaryProgress, progress. The ids set below let a
            // ProgressBar or RatingBar find each layer by the standard android ids.
            val layers = LayerDrawable(arrayOf<Drawable>(background, secondaryProgress, progress))
            layers.setId(0, android.R.id.background)
            layers.setId(1, android.R.id.secondaryProgress)
            layers.setId(2, android.R.id.progress)
            return layers
        }

        @JvmStatic
        fun isMatchingMediaPeriod(
            mediaPeriodId: L0.E_2,
            periodUid: Any?,
            isPlayingAd: Boolean,
            adGroupIndex: Int,
            adIndexInGroup: Int,
            nextAdGroupIndex: Int
        ): Boolean {
            // The period uid must match first; after that, only one of the two cases below can
            // hold, depending on isPlayingAd.
            if (!mediaPeriodId.a.equals(periodUid)) {
                return false
            }
            val periodAdGroupIndex = mediaPeriodId.b
            // While an ad plays, group and index must equal the player's. Otherwise the period
            // must be a content period (b == -1) whose e equals nextAdGroupIndex; for example, b =
            // -1, e = 2 and nextAdGroupIndex = 2 match.
            return isPlayingAd && periodAdGroupIndex == adGroupIndex && mediaPeriodId.c == adIndexInGroup ||
                !isPlayingAd && periodAdGroupIndex == -1 && mediaPeriodId.e == nextAdGroupIndex
        }

        @JvmStatic
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate() gives the drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource. A null mode falls back to n.q_2.b.
            drawable.mutate().setColorFilter(n.q_2.c(color, mode ?: n.q_2.b))
        }
    }

    fun stopPlayback() {
        // The thread is interrupted and then joined, so it has ended before the field is cleared;
        // an interrupt during join is restored once the thread has ended.
        val thread = playbackThread as PlaybackThread? ?: return
        thread.interrupt()
        var interrupted = false
        while (thread.isAlive) {
            try {
                thread.join()
            } catch (e: InterruptedException) {
                interrupted = true
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
        playbackThread = null

        // Releasing the gain controller's thread and clearing its handler and thread fields lets
        // the next play() create a fresh HandlerThread. quitSafely() still runs messages that are
        // already due.
        val controller = gainController as MusicFitWrapper? ?: return
        val handlerThread = controller.thread as HandlerThread? ?: return
        handlerThread.quitSafely()
        controller.handler = null
        controller.thread = null
    }

    /**
     * Requires a non-null type and casts each entry of the tracks list; any entry that is null or
     * of another type throws. Nothing is returned.
     */
    fun stringConverter(type: Type?, annotations: Array<Annotation>?) {
        Objects.requireNonNull(type, "type == null")
        val factories = tracks as List<Any?>
        val size = factories.size
        for (i in 0 until size) {
            // every registered factory must be non-null
            factories[i] as Oa.i_2
        }
    }

    /**
     * Collects a timeline for each relevant period and then replaces playbackThread with the built
     * map. addTimelineForMediaPeriod reads the old map as a fallback, so that assignment must stay
     * last.
     */
    fun updateMediaPeriodTimelines(timeline: O_2) {
        val builder = A0.r_2(4, 7)
        val queue = audioTrack as o5.E_2
        if (queue.isEmpty()) {
            // With an empty queue, the periods in gains, gainController and tracks are added in
            // that order. A later one is skipped when the j check against an earlier one returns
            // true.
            addTimelineForMediaPeriod(builder, gains as L0.E_2?, timeline)
            if (!android.support.v4.media.session.b_2.j(gainController as L0.E_2?, gains as L0.E_2?)) {
                addTimelineForMediaPeriod(builder, gainController as L0.E_2?, timeline)
            }
            if (!android.support.v4.media.session.b_2.j(tracks as L0.E_2?, gains as L0.E_2?) &&
                !android.support.v4.media.session.b_2.j(tracks as L0.E_2?, gainController as L0.E_2?)
            ) {
                addTimelineForMediaPeriod(builder, tracks as L0.E_2?, timeline)
            }
        } else {
            // With a non-empty queue, every queued period is added in order, and tracks is added
            // as well only when the queue does not already contain it.
            for (i in 0 until queue.size) {
                addTimelineForMediaPeriod(builder, queue.get(i) as L0.E_2, timeline)
            }
            if (!queue.contains(tracks as L0.E_2?)) {
                addTimelineForMediaPeriod(builder, tracks as L0.E_2?, timeline)
            }
        }
        playbackThread = builder.a()
    }

    /**
     * Looks up the manufacturer's bytes in the SparseArray held in playbackThread; an id that is
     * not present gives null.
     */
    override fun a(manufacturerId: Int): ByteArray? {
        return (playbackThread as SparseArray<*>).get(manufacturerId) as ByteArray?
    }

    /**
     * Returns the list held in audioTrack as is.
     */
    override fun b(): List<*>? {
        return audioTrack as ArrayList<*>?
    }

    override fun d(): SparseArray<*>? {
        return playbackThread as SparseArray<*>?
    }

    /**
     * A null id adds nothing. A period whose uid the new timeline knows (b() is not -1) gets the
     * new timeline. Otherwise the timeline stored for it in the current playbackThread map is
     * reused, and if there is none the period is left out.
     */
    fun addTimelineForMediaPeriod(builder: A0.r_2, mediaPeriodId: L0.E_2?, timeline: O_2) {
        if (mediaPeriodId != null) {
            if (timeline.b(mediaPeriodId.a) != -1) {
                builder.l(mediaPeriodId, timeline)
                return
            }
            val knownTimeline = (playbackThread as Z_2).get(mediaPeriodId) as O_2?
            if (knownTimeline != null) {
                builder.l(mediaPeriodId, knownTimeline)
            }
        }
    }

    /**
     * Returns the string held in gains.
     */
    override fun g(): String? {
        return gains as String?
    }

    /**
     * Resolves each provider field in this order and builds one S7.i_2 from the results, the
     * scheduler x9.f_2.b and gainController. The provider in gains is called too, but its result
     * is not kept.
     */
    override fun get(): Any {
        val connectionState = (context as p2.a_2).get() as D_2
        val gatt = (audioTrack as M7.c_2).get() as BluetoothGatt
        val callback = (playbackThread as J4.A_2).get() as R7.c_2
        val operations = (tracks as M7.d_2).get() as S7.p_2
        (gains as p2.a_2).get()
        val scheduler = x9.f_2.b
        Ca.d_2.h(scheduler)
        return S7.i_2(connectionState, gatt, callback, operations, scheduler, gainController as MusicFitWrapper?)
    }

    /**
     * Returns the byte array held in gainController.
     */
    override fun getBytes(): ByteArray? {
        return gainController as ByteArray?
    }

    override fun h(): List<*>? {
        // Returns the list held in context.
        return context as ArrayList<*>?
    }

    /**
     * Tries the entries of the gains list after the first null entry. With [A, null, B] only B is
     * tried; with no null, indexOf gives -1, so the scan starts at 0. The first non-null adapter
     * wins.
     */
    fun callAdapter(type: Type?, annotations: Array<Annotation>?): Oa.e_2 {
        Objects.requireNonNull(type, "returnType == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = gains as List<Any?>
        val start = factories.indexOf(null) + 1
        val size = factories.size
        for (i in start until size) {
            val adapter = (factories[i] as Oa.d_2).a(type, annotations)
            if (adapter != null) {
                return adapter
            }
        }
        // When nothing matches, the exception names the type and the class of every entry that was
        // tried, in order.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val triedSize = factories.size
        for (i in start until triedSize) {
            builder.append("\n   * ")
            builder.append((factories[i] as Oa.d_2).javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    override fun j(): Map<*, *>? {
        // Returns the map held in tracks.
        return tracks as HashMap<*, *>?
    }

    /**
     * A null uuid returns null without touching the map; otherwise the bytes stored for that uuid
     * are returned, or null if there are none.
     */
    override fun k(uuid: ParcelUuid?): ByteArray? {
        if (uuid == null) {
            return null
        }
        return (tracks as HashMap<Any?, Any?>)[uuid] as ByteArray?
    }

    /**
     * Rejects non-interface classes, then walks the interface and all its superinterfaces
     * breadth-first. Any type parameter found anywhere fails the call before a proxy is made.
     */
    fun create(service: Class<*>): Any {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        val deque = ArrayDeque<Class<*>>(1)
        deque.add(service)
        while (!deque.isEmpty()) {
            val candidate = deque.removeFirst()
            if (candidate.typeParameters.size != 0) {
                val builder = StringBuilder("Type parameters are unsupported on ")
                builder.append(candidate.name)
                if (candidate !== service) {
                    builder.append(" which is an interface of ")
                    builder.append(service.name)
                }
                throw IllegalArgumentException(builder.toString())
            }
            // Superinterfaces are queued behind the current one, so the error names the first
            // generic interface in breadth-first order.
            Collections.addAll(deque, *candidate.interfaces)
        }
        // Each call on the returned proxy goes to an N_2 built with this instance and the service
        // interface.
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service), N_2(this, service))
    }

    /**
     * The duplicate check runs before any list is changed, so a rejected name leaves all five
     * collections as they were. Each accepted name adds one entry to each list, with the flag in
     * gainController starting as false.
     */
    fun element(elementName: String?, descriptor: ma.d_2) {
        val annotations = B9.t_2.a
        if (!(playbackThread as HashSet<Any?>).add(elementName)) {
            val message = StringBuilder("Element with name '").append(elementName).append("' is already registered in ")
                .append(context as String?).toString()
            throw IllegalArgumentException(message.toString())
        }
        (audioTrack as ArrayList<Any?>).add(elementName)
        (tracks as ArrayList<Any?>).add(descriptor)
        (gains as ArrayList<Any?>).add(annotations)
        (gainController as ArrayList<Any?>).add(false)
    }

    /**
     * Chains a continuation on the given task; the result is the new task, not the original one.
     */
    fun extractResponse(task: O4.k_2): O4.k_2 {
        return task.continueWith(G1.d_2(0), com.signify.hue.flutterreactiveble.ble.c_2(this, 23))
    }

    /**
     * The special ids are checked first and in order, then the arrays in audioTrack, gains and
     * gainController. An id not found anywhere returns null. The arrays come from the no-argument
     * constructor, so other instances fail here.
     */
    fun getTintListForDrawable(context: Context, drawableId: Int): ColorStateList? {
        if (drawableId == 2131230761) {
            return Ca.d_2.t(context, 2131099669)
        }
        if (drawableId == 2131230807) {
            return Ca.d_2.t(context, 2131099672)
        }
        if (drawableId == 2131230806) {
            // Three entries: the J0_2.b state, the J0_2.e state with the color from attribute
            // 2130968775, and the J0_2.f fallback last.
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val list = J0_2.d(context, 2130968793)
            // A stateful list lends its color for the J0_2.b state and its default color;
            // otherwise both colors are read from the same attribute through J0_2.b and J0_2.c.
            if (list != null && list.isStateful) {
                states[0] = J0_2.b
                colors[0] = list.getColorForState(states[0], 0)
                states[1] = J0_2.e
                colors[1] = J0_2.c(context, 2130968775)
                states[2] = J0_2.f
                colors[2] = list.defaultColor
            } else {
                states[0] = J0_2.b
                colors[0] = J0_2.b(context, 2130968793)
                states[1] = J0_2.e
                colors[1] = J0_2.c(context, 2130968775)
                states[2] = J0_2.f
                colors[2] = J0_2.c(context, 2130968793)
            }
            return ColorStateList(states, colors)
        }
        if (drawableId == 2131230749) {
            return createButtonColorStateList(context, J0_2.c(context, 2130968774))
        }
        if (drawableId == 2131230743) {
            return createButtonColorStateList(context, 0)
        }
        if (drawableId == 2131230748) {
            return createButtonColorStateList(context, J0_2.c(context, 2130968772))
        }
        // Ids 2131230802 and 2131230803 skip the array checks and share the list returned at the
        // end.
        if (drawableId != 2131230802 && drawableId != 2131230803) {
            if (arrayContains(audioTrack as IntArray, drawableId)) {
                return J0_2.d(context, 2130968777)
            }
            if (arrayContains(gains as IntArray, drawableId)) {
                return Ca.d_2.t(context, 2131099668)
            }
            if (arrayContains(gainController as IntArray, drawableId)) {
                return Ca.d_2.t(context, 2131099667)
            }
            if (drawableId == 2131230799) {
                return Ca.d_2.t(context, 2131099670)
            }
            return null
        }
        return Ca.d_2.t(context, 2131099671)
    }

    /**
     * Takes the camera state once, when run() is called. The observer and the returned cancelable
     * share the same Ref holders, so a value one of them writes to cancelled or isFirst is seen by
     * the other.
     */
    override fun run(dataSource: F7.l_2, listener: D7.a_2): Cancelable {
        val cancelled = Ref.BooleanRef()
        val latest = Ref.ObjectRef<Any?>()
        val cameraState: CameraState = (tracks as MapboxMap).cameraState
        val seen = LinkedHashSet<Any?>()
        val isFirst = Ref.BooleanRef()
        isFirst.element = true
        val cancelable = dataSource.observeDataSource(
            G7.a_2(latest, this, seen, cameraState, isFirst, cancelled, listener as D7.d_2)
        )
        return G7.b_2(cancelled, isFirst, this, cancelable)
    }

    /**
     * Stops any current playback first, because play() throws while playbackThread is set. Then it
     * moves every active track to position and starts again on the IO dispatcher.
     */
    suspend fun playFrom(position: Int) {
        stopPlayback()
        withContext(Dispatchers.IO) {
            // Tracks at position -1 are left there, so a track that is not playing stays silent
            // after the seek.
            for (item in tracks as ArrayList<*>) {
                val track = item as Track
                if (track.position != -1) {
                    track.position = position
                }
            }
            play()
        }
    }

    /**
     * Searches the tracks list from after the first null entry, in the same way callAdapter
     * searches gains, and returns the first non-null result of a(type). When none is found, the
     * exception lists the classes that were tried.
     */
    fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?
    ): Oa.j {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(methodAnnotations, "methodAnnotations == null")
        val factories = tracks as List<Any?>
        val start = factories.indexOf(null) + 1
        val size = factories.size
        for (i in start until size) {
            val converter = (factories[i] as Oa.i_2).a(type)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate RequestBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val triedSize = factories.size
        for (i in start until triedSize) {
            builder.append("\n   * ")
            builder.append((factories[i] as Oa.i_2).javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Uses the same search as requestBodyConverter, but calls b with the annotations and this
     * instance.
     */
    fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?): Oa.j {
        Objects.requireNonNull(type, "type == null")
        Objects.requireNonNull(annotations, "annotations == null")
        val factories = tracks as List<Any?>
        val start = factories.indexOf(null) + 1
        val size = factories.size
        for (i in start until size) {
            val converter = (factories[i] as Oa.i_2).b(type, annotations, this)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder("Could not locate ResponseBody converter for ")
        builder.append(type)
        builder.append(".\n  Tried:")
        val triedSize = factories.size
        for (i in start until triedSize) {
            builder.append("\n   * ")
            builder.append((factories[i] as Oa.i_2).javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Fills the bundle with the request attributes: the app id, cached version values, a hash of
     * the app name, an auth token, the app id from gainController, and heartbeat data when both
     * providers return a value.
     */
    fun setDefaultAttributes(sender: String?, scope: String?, bundle: Bundle) {
        bundle.putString("scope", scope)
        bundle.putString("sender", sender)
        // subtype is set to the same value as sender.
        bundle.putString("subtype", sender)
        val app = context as t5.f_2
        app.a()
        bundle.putString("gmp_app_id", app.c.b)
        val metadata = audioTrack as Q.d_2
        // The version code is cached in metadata.c under its lock. If the package lookup returns
        // null the cache stays 0, the value sent is 0, and the next call tries again.
        val versionCode = synchronized(metadata) {
            if (metadata.c == 0) {
                val info = metadata.g("com.google.android.gms")
                if (info != null) {
                    metadata.c = info.versionCode
                }
            }
            metadata.c
        }
        bundle.putString("gmsv", Integer.toString(versionCode))
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT))
        bundle.putString("app_ver", (audioTrack as Q.d_2).c())
        val versionMetadata = audioTrack as Q.d_2
        // The version name is filled in by j() only while f is null, under the same object's lock.
        val versionName = synchronized(versionMetadata) {
            if (versionMetadata.f as String? == null) {
                versionMetadata.j()
            }
            versionMetadata.f as String?
        }
        bundle.putString("app_ver_name", versionName)
        val namedApp = context as t5.f_2
        namedApp.a()
        val appName = namedApp.b
        // SHA-1 gives 20 bytes, which encode to 27 URL-safe characters without padding or line
        // breaks. The placeholder is only sent if the algorithm is missing.
        var nameHash = "[HASH-ERROR]"
        try {
            nameHash = Base64.encodeToString(
                MessageDigest.getInstance("SHA-1").digest(appName.toByteArray(Charset.defaultCharset())),
                Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            )
        } catch (e: NoSuchAlgorithmException) {
        }
        bundle.putString("firebase-app-name-hash", nameHash)
        try {
            // A failed or interrupted token fetch is logged, and the header is left out. An empty
            // token is also left out, but with a warning.
            val token = (F9.h_2.b((gainController as b6.d_2).d()) as b6.a_2).a
            if (!TextUtils.isEmpty(token)) {
                bundle.putString("Goog-Firebase-Installations-Auth", token)
            } else {
                Log.w("FirebaseMessaging", "FIS auth token is empty")
            }
        } catch (e: ExecutionException) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e)
        } catch (e: InterruptedException) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", e)
        }
        // This call has no catch here, so its ExecutionException or InterruptedException reaches
        // startRpc, which turns it into a failed task.
        bundle.putString("appid", F9.h_2.b((gainController as b6.d_2).c()) as String?)
        bundle.putString("cliv", "fcm-25.0.0")
        // Heartbeat headers are added only when both providers return a value.
        val heartBeatInfo = (gains as a6.b_2).get() as Y5.h_2?
        val userAgent = (tracks as a6.b_2).get() as v6.b_2?
        if (heartBeatInfo != null && userAgent != null) {
            val controller = heartBeatInfo as Y5.d_2
            // The locks are taken in the order controller, then storage. Inside, storage.e decides
            // from the current time whether to send; if it does, an entry with the formatted date
            // is written and the type is GLOBAL.
            val logType = synchronized(controller) {
                val now = System.currentTimeMillis()
                val storage = controller.a.get() as Y5.l_2
                val shouldSend = synchronized(storage) {
                    storage.e(Y5.l_2.b, now)
                }
                if (shouldSend) {
                    synchronized(storage) {
                        val formattedDate = storage.b(System.currentTimeMillis())
                        storage.a.a(Y5.j(storage, 0, formattedDate))
                    }
                    Y5.g_2.GLOBAL
                } else {
                    Y5.g_2.NONE
                }
            }
            // With NONE, neither the log type nor the client string is added.
            if (logType != Y5.g_2.NONE) {
                bundle.putString("Firebase-Client-Log-Type", Integer.toString(logType.code))
                bundle.putString("Firebase-Client", userAgent.a())
            }
        }
    }

    /**
     * Needs at least one loaded track and no running thread; both cases throw
     * IllegalStateException.
     */
    fun play() {
        if (playbackThread != null) throw IllegalStateException("Already playing")
        if ((tracks as ArrayList<*>).size == 0) throw IllegalStateException("No tracks loaded")
        // The gain thread is created only when it is missing, so an earlier one that
        // stopPlayback() did not clear is reused.
        val controller = gainController as MusicFitWrapper?
        if (controller != null && controller.thread == null) {
            // The thread must be started before its looper is read, because getLooper() returns
            // null for a thread that has not started.
            val t = HandlerThread("MusicFitGainController")
            t.start()
            controller.thread = t
            controller.handler = Handler(t.looper)
        }
        val thread = PlaybackThread(this)
        thread.start()
        // The field is set only after start() succeeds, so a failed start leaves playbackThread
        // null and play() can be tried again.
        playbackThread = thread
    }

    // Decodes the raw OGG resource off the main thread and appends it to the track list.
    suspend fun playAsync(resId: Int): Boolean =
        withContext(Dispatchers.IO) { OggDecoder(this@MusicPlayer, resId).decode() }

    /**
     * Exceptions from building the attributes are returned through F9.h_2.o instead of being
     * thrown.
     */
    fun startRpc(sender: String?, scope: String?, bundle: Bundle): O4.k_2 {
        try {
            setDefaultAttributes(sender, scope, bundle)
        } catch (e: InterruptedException) {
            return F9.h_2.o(e)
        } catch (e: ExecutionException) {
            return F9.h_2.o(e)
        }
        val rpc = playbackThread as n4.b_2
        val servicesInfo = rpc.c
        val servicesVersion = servicesInfo.d()
        val executor = n4.h_2.c
        // Below version 12000000, the request goes through rpc.a when e() is not 0; otherwise the
        // result carries an IOException with MISSING_INSTANCEID_SERVICE.
        if (servicesVersion < 12000000) {
            if (servicesInfo.e() != 0) {
                return rpc.a(bundle).continueWithTask(executor, b5.i_2(rpc, 8, bundle))
            }
            return F9.h_2.o(IOException("MISSING_INSTANCEID_SERVICE"))
        }
        val messenger = n4.l_2.b(rpc.b)
        // The postfix increment returns the old value under the messenger's lock: with a = 5 the
        // request id is 5 and a becomes 6. This gives each request a distinct id.
        val requestId = synchronized(messenger) {
            messenger.a++
        }
        return messenger.c(n4.k_2(requestId, 1, bundle, 1)).continueWith(executor, n4.d_2.b)
    }
}

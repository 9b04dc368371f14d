/*
 * Static helpers with no shared state: they append values to caller-supplied StringBuilders and
 * log them, read numbers from Gson elements, fetch list items, wrap values in ResultWrapper for
 * Callback listeners, register named listeners and release resources by their runtime type.
 * Builders passed in are mutated and keep what was appended, so a caller reusing one sees the
 * earlier content. Only closeResource has real control flow.
 */
package com.lorvevel.libcommon

import core.Failure
import core.ResultWrapper
import core.Unit

import collect.ListChecks

import util.ByteUtil

import entity.Entity

import callback.Callback

import listeners.Listener

import android.content.Context
import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.util.Log

import com.lorvevel.liblogger.LorvevelLogger
import com.google.android.gms.internal.measurement.d2_2
import com.google.android.gms.internal.measurement.w_2
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mapbox.bindgen.RecordUtils
import com.mapbox.maps.mapbox_maps.toDevicePixels
import com.mapbox.maps.mapbox_maps.toLogicalPixels
import com.microsoft.identity.common.logging.Logger

import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import peq.PeqManager2

import emitters.EventEmitter
import emitters.EventSource
import registration.NamedListener

object CommonUtils {
    @JvmStatic
    fun logWarn(sb: StringBuilder, p: String, q: String, r: String) {
        // Appends p then q to whatever sb already holds and logs the builder's full content as the
        // warning, with r as Logger.warn's second argument.
        sb.append(p); sb.append(q); Logger.warn(sb.toString(), r)
    }

    @JvmStatic
    fun appendFour(sb: StringBuilder, p: String, q: String, r: String, s: String) {
        sb.append(p); sb.append(q); sb.append(r); sb.append(s)
    }

    /**
     * Int.hashCode() is the value itself, so the result is (a + b) * c with silent Int overflow;
     * for a=2, b=3, c=5 it returns 25.
     */
    @JvmStatic
    fun combineHash(a: Int, b: Int, c: Int): Int =
        (a.hashCode() + b) * c

    @JvmStatic
    fun logVerbose(sb: StringBuilder, p: String, q: String, r: String) {
        sb.append(p); sb.append(q); Logger.verbose(sb.toString(), r)
    }

    @JvmStatic
    fun doubleToDevicePixels(d: Double, ctx: Context): Float = d.toDevicePixels(ctx)

    @JvmStatic
    fun combineHash3(a: Int, b: Int, c: Int): Int =
        d2_2.X(a) + b + c

    @JvmStatic
    fun combineHash4(a: Int, b: Int, c: Int, d: Int): Int =
        d2_2.X(a) + b + c + d

    @JvmStatic
    fun checkedLength(entity: Entity, entityName: String, text: String, textName: String): Int = text.length

    @JvmStatic
    fun floatToLogicalPixels(f: Float, ctx: Context): Double = f.toLogicalPixels(ctx)

    @JvmStatic
    fun getJsonDouble(key: String, el: JsonElement): Double =
        el.asString.toDouble()

    /**
     * Unlike getJsonDouble, a non-integer string gives null instead of throwing: "42" gives 42 but
     * "4.2" gives null.
     */
    @JvmStatic
    fun getJsonInteger(key: String, el: JsonElement): Int? =
        el.asString.toIntOrNull()

    @JvmStatic
    fun getListItemByName(ctx: w_2, idx: Int, list: ArrayList<Any?>, subIdx: Int): Any? {
        ListChecks.checkIndex(ctx.name, idx, list); return list[subIdx]
    }

    /**
     * A null element becomes a NullPointerException with r as its message; an index outside the
     * list throws IndexOutOfBoundsException from the list access.
     */
    @JvmStatic
    fun getNonNullListItem(list: List<Any?>, p: String, idx: Int, r: String): Any =
        list[idx] ?: throw NullPointerException(r)

    /**
     * Returns the builder's whole content, including anything appended before this call, not only
     * the two new pieces.
     */
    @JvmStatic
    fun appendFieldString(a: String, b: String, sb: StringBuilder): String {
        sb.append(RecordUtils.fieldToString(a)); sb.append(b); return sb.toString()
    }

    /**
     * The cause of ex is appended through append(Any?), so a missing cause becomes the text null;
     * the stack trace comes from st, which may be a different throwable from ex.
     */
    @JvmStatic
    fun appendThrowableTrace(ex: Throwable, sb: StringBuilder, sep: String, st: Throwable): String {
        sb.append(ex.cause); sb.append(sep); sb.append(Log.getStackTraceString(st)); return sb.toString()
    }

    @JvmStatic
    fun concatStrings(a: String, b: String, c: String): StringBuilder =
        StringBuilder(a).append(b).append(c)

    @JvmStatic
    fun logByteDebug(byte: Byte, sb: StringBuilder, logger: LorvevelLogger, tag: String) {
        sb.append(ByteUtil.format(byte)); logger.d(tag, sb.toString())
    }

    @JvmStatic
    fun appendDouble(d: Double, sb: StringBuilder, p: String) {
        sb.append(RecordUtils.fieldToString(d)); sb.append(p)
    }

    @JvmStatic
    fun appendLong(l: Long, p: String, sb: StringBuilder) {
        sb.append(RecordUtils.fieldToString(l)); sb.append(p)
    }

    /**
     * Each notifyWith method wraps its argument in a new ResultWrapper and invokes the listener
     * directly on the calling thread.
     */
    @JvmStatic
    fun notifyWithFailure(failure: Failure, listener: Callback) {
        listener.invoke(ResultWrapper(failure))
    }

    @JvmStatic
    fun notifyWithUnit(x: Unit, listener: Callback) {
        listener.invoke(ResultWrapper(x))
    }

    @JvmStatic
    fun notifyWithObject(listener: Callback, value: Any?) {
        listener.invoke(ResultWrapper(value))
    }

    @JvmStatic
    fun addNamedListener(emitter: EventEmitter, className: String, listener: Listener) {
        emitter.register(NamedListener(className, listener))
    }

    @JvmStatic
    fun addNamedListenerAlt(emitter: EventSource, className: String, listener: Listener) {
        emitter.register(NamedListener(className, listener))
    }

    @JvmStatic
    fun logConcatenated(logger: LorvevelLogger, prefix: String, suffix: String, tag: String) {
        logger.d(tag, StringBuilder(prefix).append(suffix).toString())
    }

    @JvmStatic
    fun addJsonPropertyAndUpdate(json: JsonObject, key: String, value: Double?, peqManager: PeqManager2, channel: String) {
        // Gson stores a null value under key as JsonNull.
        json.addProperty(key, value)
        // The channel is selected first, so currentSettings() is read only after the selection has
        // been made.
        peqManager.selectChannel(channel)
        peqManager.applySettings(peqManager.currentSettings())
    }

    // Releases the resource by the means its type offers; executors are shut down and awaited.
    @JvmStatic
    fun closeResource(resource: AutoCloseable?) {
        // A null resource matches no branch and ends in IllegalArgumentException.
        when (resource) {
            is AutoCloseable -> resource.close()
            is ExecutorService -> {
                // The shared common pool is left running, since shutting it down has no effect.
                val isCommonPool = resource === ForkJoinPool.commonPool()
                if (!isCommonPool) {
                    var terminated = resource.isTerminated
                    if (!terminated) {
                        resource.shutdown()
                        var interrupted = false
                        // Waits in one-day slices until termination; the first interrupt escalates
                        // to shutdownNow, later ones are swallowed, and the loop keeps waiting in
                        // either case.
                        while (!terminated) {
                            try {
                                terminated = resource.awaitTermination(1L, TimeUnit.DAYS)
                            } catch (e: InterruptedException) {
                                if (!interrupted) { resource.shutdownNow(); interrupted = true }
                            }
                        }
                        // Restores the interrupt flag that the caught exception cleared, so
                        // callers still see the interruption.
                        if (interrupted) Thread.currentThread().interrupt()
                    }
                }
            }
            is TypedArray -> resource.recycle()
            is MediaMetadataRetriever -> resource.release()
            is MediaDrm -> resource.release()
            else -> throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun notifyWithDouble(d: Double, listener: Callback) {
        listener.invoke(ResultWrapper(d))
    }

    @JvmStatic
    fun addDoubleProperty(d: Double, json: JsonObject, name: String) {
        json.addProperty(name, d)
    }

    @JvmStatic
    fun appendFieldPair(a: String, b: String, sb: StringBuilder) {
        sb.append(RecordUtils.fieldToString(a)); sb.append(b)
    }
}

/*
 * Bundles unrelated helpers behind one class whose integer variant picks what get, test, toString
 * and zza return. The companion reads and writes task data in SharedPreferences, finds native
 * libraries inside the base and split APKs, and turns load errors into retry or backoff values. It
 * also posts progress, status and resume updates to a shared channel. handleStatusUpdate drives a
 * finished or changed task through re-enqueue hand-off, cancel suppression, progress and status
 * updates, removal from the stored task map, and the final callback. State is shared through
 * Q3.B_2 fields, and its lock z guards every stored-map write.
 */
package app.callbacks

import Q3.c2_2
import Q3.m2_2
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Path
import android.os.Build
import android.util.Log
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.T3
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.c3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.i3_2
import com.google.android.gms.internal.measurement.k4_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.x3_2
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.HashSet
import java.util.regex.Pattern
import java.util.zip.ZipFile

/**
 * Each instance answers only through its variant; the same object serves as a method-call handler,
 * a supplier, a predicate and a stack-trace trimmer.
 */
class DownloadHelper(@JvmField val variant: Int) : J4.v_2, io.flutter.plugin.common.MethodChannel.MethodCallHandler, o2.b_2, P5.a_2, Q.v_2, e9.e_2
{
    companion object {
        /**
         * Prebuilt instances for variants 0 to 9, matching the explicit cases of zza;
         * runTaskWorker routes through variantZero.
         */
        @JvmField val variantZero = DownloadHelper(0)
        @JvmField val variantOne = DownloadHelper(1)
        @JvmField val variantTwo = DownloadHelper(2)
        @JvmField val variantThree = DownloadHelper(3)
        @JvmField val variantFour = DownloadHelper(4)
        @JvmField val variantFive = DownloadHelper(5)
        @JvmField val variantSix = DownloadHelper(6)
        @JvmField val variantSeven = DownloadHelper(7)
        @JvmField val variantEight = DownloadHelper(8)
        @JvmField val variantNine = DownloadHelper(9)
        // Adds key/value to the JSON string map stored under tag
        @JvmStatic
        fun putMapEntry(tag: String, key: String, value: String, context : SharedPreferences) {
            // This thread's read holds are dropped first because a read-write lock cannot grant
            // the write lock to a thread still holding read locks. readHoldCount is skipped when
            // this thread already owns the write lock, and finally restores the read holds before
            // releasing the write lock.
            val lock = Q3.B_2.z
            val readLock = lock.readLock()
            val readHoldCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
            for (i in 0 until readHoldCount) readLock.unlock()
            val writeLock = lock.writeLock()
            writeLock.lock()
            try {
                val json = kotlinx.serialization.json.Json
                // A missing tag decodes as an empty map, and a duplicate key is overwritten; e.g.
                // stored {"a":"1"} plus ("b","2") is written back as {"a":"1","b":"2"}.
                val map = json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), context.getString(tag, "{}") as String).toMutableMap()
                map.put(key, value)
                val editor = context.edit()
                editor.putString(tag, json.encodeToString(MapSerializer(String.serializer(), String.serializer()), map))
                editor.apply()
            } finally {
                for (i in 0 until readHoldCount) readLock.lock()
                writeLock.unlock()
            }
        }
        /**
         * Null is a no-op; only IOException from close is swallowed, so other exceptions still
         * propagate.
         */
        @JvmStatic
        fun closeQuietly( closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                }
            }
        }
        /**
         * APK paths are searched in getApkPaths order and ABIs in the given order, so the first
         * ABI present wins. Each APK is opened read-only with up to five attempts. On a hit, the
         * open ZipFile and entry are returned together and the caller must close the file; an APK
         * without a match is closed before moving on.
         */
        @JvmStatic
        fun findNativeLib(context: Context, abis: Array<String>, libName: String, logger: com.getkeepsafe.relinker.ReLinkerInstance): i2.s_2? {
            var zipFile: ZipFile?
            for (apkPath in getApkPaths(context)) {
                zipFile = null
                for (i in 0..4) {
                    try {
                        zipFile = ZipFile(File(apkPath), 1)
                        break
                    } catch (ignored: IOException) {
                    }
                }
                if (zipFile != null) {
                    for (i in 0..4) {
                        for (abi in abis) {
                            // For example, abi "arm64-v8a" and libName "libfoo.so" give
                            // "lib/arm64-v8a/libfoo.so" on a '/' separator.
                            val entryPath = "lib" + File.separatorChar + abi + File.separatorChar + libName
                            logger.log("Looking for %s in APK %s...", *arrayOf(entryPath, apkPath))
                            val nextEntry  = zipFile.getEntry(entryPath)
                            if (nextEntry  != null) {
                                val result = i2.s_2(0.toByte(), 27)
                                result.b = zipFile
                                result.c = nextEntry
                                return result
                            }
                        }
                    }
                    try {
                        zipFile.close()
                    } catch (ignored: java.io.IOException) {
                    }
                }
            }
            return null
        }
        /**
         * Only listed codes on an x0.v_2 cause yield a result; option 1 is tried before option 2,
         * each with its own fixed value. Any other cause, or a policy that accepts neither option,
         * gives null.
         */
        @JvmStatic
        fun resolveRetryPolicy(retryPolicy: P0.h_2, l: B8.L): A1.f_2? {
            val cause = l.c as IOException?
            if (cause is x0.v_2) {
                val code = (cause as x0.v_2).d
                if (code == 403 || code == 404 || code == 410 || code == 416 || code == 500 || code == 503) {
                    if (retryPolicy.a(1)) {
                        return A1.f_2(1, 300000L)
                    }

                    if (retryPolicy.a(2)) {
                        return A1.f_2(2, 60000L)
                    }

                }
            }
            return null
        }
        /**
         * Builds a single straight segment from (f1, f2) to (f3, f4).
         */
        @JvmStatic
        fun createLinePath(f1: Float, f2: Float, f3: Float, f4: Float): Path = Path().apply { moveTo(f1, f2); lineTo(f3, f4) }
        /**
         * Listed exception types, or any x0.i_2 with a_3 == 2008 anywhere in the cause chain,
         * return the sentinel value. Otherwise the delay grows by 1000 per attempt and is capped
         * at 5000: l.b = 1 gives 0, l.b = 3 gives 2000, and l.b = 7 gives 5000. A null cause skips
         * the chain walk.
         */
        @JvmStatic
        fun computeBackoffDelay(l: B8.L): Long {
            var e: Throwable? = l.c as IOException?
            if (e !is s0.D_2 && e !is FileNotFoundException && e !is x0.s_2 && e !is P0.m_2) {
                while (null != e) {
                    if (e is x0.i_2) {
                        if (e.a_3 == 2008) return -9223372036854775807L
                    }
                    e = e.cause
                }
                return Math.min((l.b - 1) * 1000, 5000).toLong()
            }
            return -9223372036854775807L
        }
        /**
         * Collects the directory names that sit between "lib/" and libName in any APK entry; e.g.
         * "lib/x86/libfoo.so" adds "x86". APKs that cannot be opened are skipped, duplicates
         * across APKs collapse, and the result order is unspecified.
         */
        @JvmStatic
        fun listLibraryAbis(context: Context, libName: String): Array<String> {
            val pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName)
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    ZipFile(File(apkPath), 1)
                } catch (ignored: IOException) {
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                closeQuietly(zipFile)
            }
            return abis.toTypedArray()
        }
        /**
         * Wraps the callback, id, payload and follow-up action into one message on the shared
         * channel; this suspends until send returns.
         */
        @JvmStatic
        suspend fun postTaskUpdate(taskId: String, callback: Q3.n1_2, payload: Serializable, action: suspend () -> Unit) {
            Q3.Z0_2.c.send(Q3.C_2(callback, taskId, payload, action))
        }
        /**
         * Posts only when the task's update mode includes progress; the payload is [progress, l,
         * progress2, l2].
         */
        @JvmStatic
        suspend fun sendProgressUpdate(callback: Q3.n1_2, progress: Double, context : SharedPreferences, l: Long, progress2: Double, l2: Long) {
            if (callback.o == c2_2.progress || callback.o == c2_2.statusAndProgress) {
                postTaskUpdate("progressUpdate", callback, arrayListOf(progress, l, progress2, l2), Q3.H1_2(callback, progress, l, context, null))
            }
        }
        /**
         * Resume data is stored by task id before posting, so handleStatusUpdate can attach it
         * when handing off a re-enqueued task.
         */
        @JvmStatic
        suspend fun saveResumeData(resumeData: Q3.g1_2, context : SharedPreferences) {
            Q3.B_2.l.put(resumeData.a.a_3, resumeData)
            postTaskUpdate("resumeData", resumeData.a, arrayListOf(resumeData.b, resumeData.c, resumeData.d), Q3.I1_2(resumeData, context, null))
        }
        /**
         * The arguments map positionally onto handleStatusUpdate: temp becomes exception, tempDir
         * becomes response, requiredStartByte becomes headers and eTag becomes responseCode, while
         * responseInfo and responseExtra are null.
         */
        @JvmStatic
        suspend fun runTaskWorker(task: Q3.n1_2, filePath: Q3.C1_2, context: SharedPreferences, temp: Q3.p1? = null, tempDir: String? = null, requiredStartByte: Map<String, String>? = null, eTag: Int? = null, appContext: Context) =
            variantZero.handleStatusUpdate(task, filePath, context, temp, tempDir, requiredStartByte, eTag, null, null, appContext)
        /**
         * The base APK always comes first, followed by split APKs in their listed order; two
         * splits give three paths.
         */
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            if (splitSourceDirs == null || splitSourceDirs.isEmpty()) {
                return arrayOf(applicationInfo.sourceDir)
            }
            val paths = arrayOfNulls<String>(splitSourceDirs.size + 1)
            paths[0] = applicationInfo.sourceDir
            System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.size)
            @Suppress("UNCHECKED_CAST")
            return paths as Array<String>
        }
    }

    // Keeps the first and last 512 frames of overly long stack traces
    override fun e(elements: Array<StackTraceElement?>): Array<StackTraceElement?> {
        // With 2000 frames, indices 0–511 and 1488–1999 are kept, giving 1024 entries.
        if (elements.size <= 1024) return elements
        val trimmed : Array<StackTraceElement?> = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(elements, 0, trimmed, 0, 512)
        System.arraycopy(elements, elements.size - 512, trimmed, 512, 512)
        return trimmed
    }

    fun a(first: Int, second: Int, third: Int, flag: Boolean) {

    }

    fun b(first: Int, second: Int, third: Int, fourth: Int) {

    }

    // Replies success(null) to every call, whatever method is named.
    override fun onMethodCall(o_: io.flutter.plugin.common.MethodCall, q_: io.flutter.plugin.common.MethodChannel.Result) { q_.success(null) }

    // Variant 12 picks its value by SDK level 26; variant 13 passes the descriptor constant to
    // Ca.d_2.h before returning it. Every variant without a case falls to the adapter wrapper.
    override fun get(): Any {
        when(variant) {
            12 -> { return if (Build.VERSION.SDK_INT < 26) return T7.a_2(0) else T7.a_2(1) }
            13 -> { return BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.also{ it -> Ca.d_2.h(it) } }
            20 -> { return Q7.m_2(Q7.b_2.b.get() as V7.f_2 ) }
            else -> { return V7.u_2(BluetoothAdapter.getDefaultAdapter()) }
        }
    }

    // Variant 21 tests for a non-empty list; every other variant compares against DISCONNECTED.
    override fun test(item: Any): Boolean {
        when(variant)
        {
            21 -> { return (item as List<*>).size > 0 }
            else -> { return item as M7.v_2 == M7.v_2.DISCONNECTED }
        }
    }

    // Only 7 maps to 6; every other code, including 0 or negatives, maps to 3.
    fun mapStatusCode(code: Int) = if (code == 7) 6 else 3

    // Status flows in this order: re-enqueue check, cancel override, progress update, status
    // update, failure work cancellation, task-map removal, completion signal, callback. Non-final
    // statuses stop after the status update.
    suspend fun handleStatusUpdate(
        task: Q3.n1_2,
        status: Q3.C1_2,
        preferences: SharedPreferences,
        exception: Q3.p1?,
        response: String?,
        headers: Map<*, *>?,
        responseCode: Int?,
        responseInfo: String?,
        responseExtra: String?,
        context: Context
    ) {
        val reEnqueueTasks = Q3.B_2.t
        // A task awaiting re-enqueue that ends paused, canceled or failed is handed off instead of
        // reported, and nothing below runs for it. m2_2.b.send(null) is called once the set becomes
        // empty.
        if (reEnqueueTasks.remove(task)) {
            if (status == Q3.C1_2.paused || status == Q3.C1_2.canceled || status == Q3.C1_2.failed) {
                m2_2.b.send(Q3.a0_2(context, task, Q3.B_2.x.get(task.a_3) as String?, Q3.B_2.l.get(task.a_3) as Q3.g1_2?))
                if (Q3.B_2.t.isEmpty()) {
                    m2_2.b.send(null)
                }
                return
            }
            // A re-enqueued task with any other status still signals when the set empties, then
            // continues through normal reporting.
            if (reEnqueueTasks.isEmpty()) {
                m2_2.b.send(null)
            }
        }
        var taskStatus = status
        // An id in Q3.B_2.q overrides any incoming status with canceled.
        if (Q3.B_2.q.contains(task.a_3)) {
            taskStatus = Q3.C1_2.canceled
        }
        // A failure with retries left sends no final progress but always sends a status update,
        // whatever the task's update mode.
        val hasRetriesLeft = taskStatus == Q3.C1_2.failed && task.r > 0
        var shouldSendUpdate = true
        when (taskStatus) {
            // Progress values act as outcome markers: 1.0 complete, -1.0 failed, -2.0 canceled,
            // -3.0 notFound, -5.0 paused; other statuses send no progress.
            Q3.C1_2.complete -> sendProgressUpdate(task, 1.0, preferences, -1L, -1.0, -1000L)
            Q3.C1_2.failed -> if (!hasRetriesLeft) sendProgressUpdate(task, -1.0, preferences, -1L, -1.0, -1000L)
            Q3.C1_2.canceled -> {
                // only one cancel update per task within 3 seconds
                val now = System.currentTimeMillis()
                // Entries older than 3000 are pruned first. Example: a cancel at 1000 is recorded,
                // a second at 2500 is suppressed for both progress and status, and one at 4500 is
                // sent again.
                Q3.B_2.n = Q3.B_2.n.filter { now - (it.value as Number).toLong() < 3000L }.toMutableMap()
                shouldSendUpdate = Q3.B_2.n.get(task.a_3) == null
                if (shouldSendUpdate) {
                    Q3.B_2.n.put(task.a_3, System.currentTimeMillis())
                    sendProgressUpdate(task, -2.0, preferences, -1L, -1.0, -1000L)
                }
            }
            Q3.C1_2.notFound -> sendProgressUpdate(task, -3.0, preferences, -1L, -1.0, -1000L)
            Q3.C1_2.paused -> sendProgressUpdate(task, -5.0, preferences, -1L, -1.0, -1000L)
            else -> {}
        }
        val update = if (taskStatus.isFinalState()) {
            // A failure without an exception gets a general one, so failed updates always carry an
            // exception.
            val finalException = if (taskStatus == Q3.C1_2.failed) exception ?: Q3.p1(Q3.b0_2.general) else null
            val finalCode = if (taskStatus == Q3.C1_2.complete || taskStatus == Q3.C1_2.notFound) responseCode else null
            // Entries with null keys or values are dropped and keys lowercased, so "Content-Type"
            // becomes "content-type".
            val lowercaseHeaders = headers
                ?.filter { it.key != null && it.value != null }
                ?.mapKeys { (it.key as String).lowercase() }
            Q3.F1_2(task, taskStatus, finalException, response, finalCode, lowercaseHeaders, responseInfo, responseExtra)
        } else {
            // Non-final updates carry only the task and status.
            Q3.F1_2(task, taskStatus, null, null, null, null, null, null)
        }
        if (shouldSendUpdate) {
            if (task.o == c2_2.status || task.o == c2_2.statusAndProgress || hasRetriesLeft) {
                val responseText = update.d
                val updateStatus = update.b
                // Failed updates send ordinal, exception type, its c and b fields, and the
                // response; others send six slots, nulling final-only fields.
                val arguments: ArrayList<Any?> = if (updateStatus == Q3.C1_2.failed) {
                    val taskException = update.c
                    arrayListOf(
                        updateStatus.ordinal,
                        taskException?.a?.getTypeString(),
                        taskException?.c,
                        taskException?.b,
                        responseText
                    )
                } else {
                    arrayListOf(
                        updateStatus.ordinal,
                        if (updateStatus.isFinalState()) responseText else null,
                        if (updateStatus.isFinalState()) update.f else null,
                        if (updateStatus == Q3.C1_2.complete || updateStatus == Q3.C1_2.notFound) update.e else null,
                        if (updateStatus.isFinalState()) update.g else null,
                        if (updateStatus.isFinalState()) update.h else null
                    )
                }
                postTaskUpdate("statusUpdate", task, arguments, Q3.K1_2(task, update, preferences, null))
            }
        }
        if (!taskStatus.isFinalState()) {
            return
        }
        // Pending work tagged "taskId=<id>" is cancelled and awaited; a failure is only logged and
        // cleanup continues.
        if (taskStatus == Q3.C1_2.failed) {
            // cancel all remaining work tagged with this task's id
            val workManager = a2.p_2.c(context)
            val tag = "taskId=" + task.a_3
            val cancelWork: j2.d_2 = j2.b_2(workManager, tag, 1)
            workManager.d.A(cancelWork)
            val operation = cancelWork.a
            try {
                kotlinx.coroutines.runBlocking(kotlin.coroutines.EmptyCoroutineContext, Q3.L1_2(operation, null))
            } catch (e: Throwable) {
                Log.w("BackgroundDownloader", "Could not kill task wih id " + task.a_3 + " in operation: " + operation)
            }
        }
        // Same lock protocol as putMapEntry; the task is removed from the stored map and the whole
        // map rewritten.
        val lock = Q3.B_2.z
        val readLock = lock.readLock()
        val readHoldCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        for (i in 0 until readHoldCount) readLock.unlock()
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            val taskMap = F9.h_2.t(preferences)
            taskMap.remove(task.a_3)
            val editor = preferences.edit()
            editor.putString("com.bbflight.background_downloader.taskMap.v2", kotlinx.serialization.json.Json.encodeToString(MapSerializer(String.serializer(), Q3.n1_2.Companion.serializer()), taskMap))
            editor.apply()
        } finally {
            for (i in 0 until readHoldCount) readLock.lock()
            writeLock.unlock()
        }
        // Records the finish time and announces the task id on the shared channel before the
        // callback check.
        Q3.Z0_2.b = System.currentTimeMillis()
        Q3.Z0_2.a.send(task.a_3)
        val config = task.x
        // Without task.x or its c field, the update is not passed to the onTaskFinished callback.
        if (config == null || config.c == null) {
            return
        }
        CallbackInvoker.MEDIA_ROUTE_PROVIDER_0.invokeOnTaskFinishedCallback(context, update)
    }

    // Variant 14 returns a fixed description; all others use the default toString.
    override fun toString(): String {
        when(variant) {
            14 -> { return "LogOptions{logLevel=" + 2 + ", macAddressLogSetting=" + 2 + ", uuidLogSetting=" + 2 + ", shouldLogAttributeValues=" + true + ", shouldLogScannedPeripherals=" + null + ", logger=" + null + '}' }
            else -> { return super.toString() }
        }
    }

    // Each variant 0–8 reads one value; 0, 1, 5 and 8 call g3_2.b.get() first and 6 calls
    // T3.b.get() first. Variants 0 and 5 narrow a Long to Int, 8 returns the Long, and the rest
    // return Boolean, with any other variant reading k4_2.a.
    override fun zza(): Any {
        when(variant) {
            0 -> { g3_2.b.get(); return (i3_2.W.b() as Long).toInt() }
            1 -> { g3_2.b.get(); return i3_2.c.b() as Boolean }
            2 -> { return A3_2.a.b() as Boolean }
            3 -> { return t4_2.a.b() as Boolean }
            4 -> { return x3_2.b.b() as Boolean }
            5 -> { g3_2.b.get(); return (i3_2.m0.b() as Long).toInt() }
            6 -> { T3.b.get(); return V3_2.b.b() as Boolean }
            7 -> { return c3_2.a.b() as Boolean }
            8 -> { g3_2.b.get(); return i3_2.a.b() as Long }
            else -> { return k4_2.a.b() as Boolean }
        }
    }
}

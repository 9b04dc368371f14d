/*
 * Drives background_downloader's helpers against Robolectric's application context and a private
 * preferences file named bd. Task maps and status updates are JSON text under fixed preference
 * keys, and the tests seed and read them back with kotlinx.serialization and org.json. Results are
 * taken from fields of Z0_2 with tryReceive. Those fields outlive a single test, so a later test
 * drains them before counting. The callback test sets the shared MainDispatcher.inputRowA field
 * and must clear it afterwards.
 */
package app.callbacks

import Q3.C1_2
import Q3.F1_2
import Q3.Z0_2
import Q3.c2_2
import Q3.n1_2
import android.content.Context
import app.tasks.MainDispatcher
import app.time.TimeSource
import console.DartConsole
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture

/** background_downloader's status updates and its calls of the Dart callbacks. */
@RunWith(RobolectricTestRunner::class)
class DownloaderCallbacksTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("bd", Context.MODE_PRIVATE)
    private val taskMapKey = "com.bbflight.background_downloader.taskMap.v2"

    @Test
    fun completedStatusIsPostedStoredOnFailAndTaskDropped() = runBlocking {
        val task = n1_2("t1", c2_2.status)
        // The task is seeded into the stored task map so the test can show that a complete status
        // removes it.
        prefs.edit().putString(taskMapKey, Json.encodeToString(MapSerializer(String.serializer(), n1_2.serializer()), mapOf("t1" to task))).commit()

        DownloadHelper.variantZero.handleStatusUpdate(task, C1_2.complete, prefs, null, "done",
            mapOf("Content-Type" to "text/plain"), 200, "text/plain", null, context)

        val post = Z0_2.c.tryReceive().getOrThrow()
        assertEquals("statusUpdate", post.b)
        // Posted in order: status ordinal, body, headers with lower-cased keys, status code, mime
        // type, then null.
        assertEquals(listOf(C1_2.complete.ordinal, "done", mapOf("content-type" to "text/plain"), 200, "text/plain", null), post.c)
        // Posting to Dart failed: the update is kept under the status-update map key.
        post.d()
        // The status-update map is one JSON object keyed by task id whose values are serialized
        // updates, so it is parsed twice.
        val stored = JSONObject(prefs.getString("com.bbflight.background_downloader.statusUpdateMap", "{}")!!).getString("t1")
        val update = Json.decodeFromString(F1_2.serializer(), stored)
        assertEquals(C1_2.complete, update.b)
        assertEquals(200, update.e)
        assertFalse(JSONObject(prefs.getString(taskMapKey, "{}")!!).has("t1"))
        assertEquals("t1", Z0_2.a.tryReceive().getOrThrow())
    }

    @Test
    fun progressIsPostedOnlyToTasksThatAskForIt() = runBlocking {
        // Drops items left by earlier tests so the next receive sees only this test's post.
        while (Z0_2.c.tryReceive().isSuccess) continue
        // t3 asks only for status, so its progress is not posted; t4 asks for both, and the final
        // failing receive proves only one post was made.
        DownloadHelper.sendProgressUpdate(n1_2("t3", c2_2.status), 0.5, prefs, 100L, 2.0, 50L)
        DownloadHelper.sendProgressUpdate(n1_2("t4", c2_2.statusAndProgress), 0.5, prefs, 100L, 2.0, 50L)
        val post = Z0_2.c.tryReceive().getOrThrow()
        assertEquals("progressUpdate", post.b)
        assertEquals("t4", post.a.a_3)
        assertEquals(listOf(0.5, 100L, 2.0, 50L), post.c)
        assertTrue(Z0_2.c.tryReceive().isFailure)
    }

    @Test
    fun putMapEntryAddsAndOverwrites() {
        // a and b are added, then a is overwritten, so two entries remain: a=3 and b=2.
        DownloadHelper.putMapEntry("tag", "a", "1", prefs)
        DownloadHelper.putMapEntry("tag", "b", "2", prefs)
        DownloadHelper.putMapEntry("tag", "a", "3", prefs)
        val map = JSONObject(prefs.getString("tag", null)!!)
        assertEquals("3", map.getString("a"))
        assertEquals("2", map.getString("b"))
        assertEquals(2, map.length())
    }

    @Test
    fun taskStartCallbackIsCalledOnTheCallbacksChannel() {
        val app = DartConsole(System.out)
        val channel = "com.bbflight.background_downloader.callbacks"
        MainDispatcher.inputRowA = MethodChannel(app.messenger, channel)
        try {
            val task = n1_2("t2", c2_2.status)
            // The invoke suspends until Dart answers, so it runs on a pool thread while this
            // thread waits for the console's log line.
            val answer = CompletableFuture.supplyAsync {
                runBlocking(Dispatchers.IO) { CallbackInvoker.MEDIA_ROUTE_PROVIDER_0.invokeOnTaskStartCallback(context, task) }
            }
            assertTrue(app.awaitEvent("event $channel onTaskStartCallback " + Json.encodeToString(n1_2.serializer(), task), 3000))
            while (!answer.isDone) DartConsole.idle(20)
            // Dart answered null: the task is not changed.
            assertNull(answer.get())
        } finally {
            // Cleared even when an assertion fails, so later tests do not inherit a channel bound
            // to this console.
            MainDispatcher.inputRowA = null
        }
    }

    @Test
    fun parseSettingsReadsDefaultsAndNeedsFeatures() {
        val invoker = CallbackInvoker(0)
        val clock = TimeSource { 0L }
        val before = System.currentTimeMillis()
        // The fixed clock returns 0, yet expiry is compared with the real time read before the
        // call: cache_duration 60 must add at least 60,000 ms.
        val settings = invoker.parseSettings(clock, JSONObject("""{"cache_duration":60,"features":{"collect_anrs":true}}"""))
        // Absent keys take defaults: 8 custom exception events, report collection on and backoff
        // base 1.2; collect_anrs comes from the features object.
        assertEquals(8, settings.sessionData.maxCustomExceptionEvents)
        assertTrue(settings.featureFlagData.collectReports)
        assertTrue(settings.featureFlagData.collectAnrs)
        assertEquals(1.2, settings.onDemandBackoffBase, 0.0)
        assertTrue(settings.expiresAtMillis >= before + 60_000L)
        // Without a features object, parsing throws JSONException.
        assertThrows(JSONException::class.java) { invoker.parseSettings(clock, JSONObject("{}")) }
    }
}

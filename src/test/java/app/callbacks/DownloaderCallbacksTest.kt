package app.callbacks

import Q3.C1_2
import Q3.F1_2
import Q3.Z0_2
import Q3.c2_2
import Q3.n1_2
import android.content.Context
import android.content.SharedPreferences
import app.settings.SessionSettings
import app.time.TimeSource
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * background_downloader's status updates and callbacks. DownloadHelper and CallbackInvoker are reached by
 * name while they wait on not-built.txt (for app.media.io.DispatchTask); the tests are skipped until then.
 */
@RunWith(RobolectricTestRunner::class)
class DownloaderCallbacksTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("bd", Context.MODE_PRIVATE)
    private val taskMapKey = "com.bbflight.background_downloader.taskMap.v2"

    private fun built(name: String): Class<*> {
        val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { null }
        assumeTrue("$name is not built yet", cls != null)
        return cls!!
    }

    @Test
    fun completedStatusIsPostedStoredOnFailAndTaskDropped() = runBlocking {
        val helperClass = built("app.callbacks.DownloadHelper")
        val helper = helperClass.getField("variantZero").get(null)
        val handle = helperClass.methods.first { it.name == "handleStatusUpdate" }
        val task = n1_2("t1", c2_2.status)
        prefs.edit().putString(taskMapKey, Json.encodeToString(MapSerializer(String.serializer(), n1_2.serializer()), mapOf("t1" to task))).commit()

        suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
            handle.invoke(helper, task, C1_2.complete, prefs, null, "done", mapOf("Content-Type" to "text/plain"), 200, "text/plain", null, context, cont)
        }

        val post = Z0_2.c.tryReceive().getOrThrow()
        assertEquals("statusUpdate", post.b)
        assertEquals(listOf(C1_2.complete.ordinal, "done", mapOf("content-type" to "text/plain"), 200, "text/plain", null), post.c)
        // Posting to Dart failed: the update is kept under the status-update map key.
        post.d()
        val stored = JSONObject(prefs.getString("com.bbflight.background_downloader.statusUpdateMap", "{}")!!).getString("t1")
        val update = Json.decodeFromString(F1_2.serializer(), stored)
        assertEquals(C1_2.complete, update.b)
        assertEquals(200, update.e)
        assertFalse(JSONObject(prefs.getString(taskMapKey, "{}")!!).has("t1"))
        assertEquals("t1", Z0_2.a.tryReceive().getOrThrow())
    }

    @Test
    fun putMapEntryAddsAndOverwrites() {
        val put = built("app.callbacks.DownloadHelper").getMethod("putMapEntry", String::class.java, String::class.java, String::class.java, SharedPreferences::class.java)
        put.invoke(null, "tag", "a", "1", prefs)
        put.invoke(null, "tag", "b", "2", prefs)
        put.invoke(null, "tag", "a", "3", prefs)
        val map = JSONObject(prefs.getString("tag", null)!!)
        assertEquals("3", map.getString("a"))
        assertEquals("2", map.getString("b"))
        assertEquals(2, map.length())
    }

    @Test
    fun parseSettingsReadsDefaultsAndNeedsFeatures() {
        val invokerClass = built("app.callbacks.CallbackInvoker")
        val invoker = invokerClass.getConstructor(Int::class.javaPrimitiveType).newInstance(0)
        val parse = invokerClass.getMethod("parseSettings", TimeSource::class.java, JSONObject::class.java)
        val clock = TimeSource { 0L }
        val before = System.currentTimeMillis()
        val settings = parse.invoke(invoker, clock, JSONObject("""{"cache_duration":60,"features":{"collect_anrs":true}}""")) as SessionSettings
        assertEquals(8, settings.sessionData.maxCustomExceptionEvents)
        assertTrue(settings.featureFlagData.collectReports)
        assertTrue(settings.featureFlagData.collectAnrs)
        assertEquals(1.2, settings.onDemandBackoffBase, 0.0)
        assertTrue(settings.expiresAtMillis >= before + 60_000L)
        val missingFeatures = try { parse.invoke(invoker, clock, JSONObject("{}")); null } catch (e: InvocationTargetException) { e.cause }
        assertTrue(missingFeatures is JSONException)
    }
}

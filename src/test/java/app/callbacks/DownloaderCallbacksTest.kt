package app.callbacks

import Q3.C1_2
import Q3.F1_2
import Q3.Z0_2
import Q3.c2_2
import Q3.n1_2
import android.content.Context
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloaderCallbacksTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("bd", Context.MODE_PRIVATE)
    private val taskMapKey = "com.bbflight.background_downloader.taskMap.v2"

    @Test
    fun completedStatusIsPostedStoredOnFailAndTaskDropped() = runBlocking {
        val task = n1_2("t1", c2_2.status)
        prefs.edit().putString(taskMapKey, Json.encodeToString(MapSerializer(String.serializer(), n1_2.serializer()), mapOf("t1" to task))).commit()

        DownloadHelper.variantZero.handleStatusUpdate(task, C1_2.complete, prefs, null, "done",
            mapOf("Content-Type" to "text/plain"), 200, "text/plain", null, context)

        val post = Z0_2.c.tryReceive().getOrThrow()
        assertEquals("statusUpdate", post.b)
        assertEquals(listOf(C1_2.complete.ordinal, "done", mapOf("content-type" to "text/plain"), 200, "text/plain", null), post.c)
        // Posting failed: the update is kept under the status-update map key.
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
        DownloadHelper.putMapEntry("tag", "a", "1", prefs)
        DownloadHelper.putMapEntry("tag", "b", "2", prefs)
        DownloadHelper.putMapEntry("tag", "a", "3", prefs)
        val map = JSONObject(prefs.getString("tag", null)!!)
        assertEquals("3", map.getString("a"))
        assertEquals("2", map.getString("b"))
        assertEquals(2, map.length())
    }

    @Test
    fun parseSettingsReadsDefaultsAndNeedsFeatures() {
        val before = System.currentTimeMillis()
        val settings = CallbackInvoker(0).parseSettings({ 0L },
            JSONObject("""{"cache_duration":60,"features":{"collect_anrs":true}}"""))
        assertEquals(8, settings.sessionData.maxCustomExceptionEvents)
        assertEquals(true, settings.featureFlagData.collectReports)
        assertEquals(true, settings.featureFlagData.collectAnrs)
        assertEquals(1.2, settings.onDemandBackoffBase, 0.0)
        assertTrue(settings.expiresAtMillis >= before + 60_000L)
        assertThrows(JSONException::class.java) { CallbackInvoker(0).parseSettings({ 0L }, JSONObject("{}")) }
    }
}

/*
 * Runs DispatchTask directly, one test per kind, each built with the handler or app it needs.
 * Crashlytics kind 1 writes through a CrashController to an EventWriter. Analytics, Core,
 * Crashlytics kind 9 and Messaging answer through a CompletionSource's task. Performance kinds
 * hand the new id to a Result callback and keep the object in the handler's static maps. The
 * messaging test turns auto-init back on at its end.
 */
package app.dispatch

import analytics.AnalyticsPluginHandler
import com.google.android.gms.internal.measurement.zzdf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import completion.CompletionSource
import corebridge.AppInitMessage
import corebridge.PigeonOptions
import crashlyticsbridge.CrashlyticsPluginHandler
import crashreport.CrashController
import crashreport.CrashReporter
import crashreport.EventWriter
import crashreport.UncaughtHandler
import firebasecore.CoreApp
import firebasecore.CoreOptions
import io.flutter.plugins.firebase.crashlytics.FlutterError
import io.flutter.plugins.firebase.performance.HttpMethod
import io.flutter.plugins.firebase.performance.HttpMetricOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import perfbridge.PerformancePluginHandler
import java.util.concurrent.CountDownLatch

/** The FlutterFire kinds of DispatchTask: each plugin call turned into its Firebase action and its answer. */
@RunWith(RobolectricTestRunner::class)
class FlutterFireDispatchTest {
    /**
     * The last two values come back swapped in PigeonOptions, so the core test checks how fields
     * are mapped.
     */
    private val options = CoreOptions("key", "1:2:android:3", "proj", "2")

    @Test
    fun kind1CrashlyticsPersistsTheNonFatalErrorInTheOpenSession() {
        val writer = EventWriter()
        val controller = CrashController(writer)
        controller.currentSessionId = "s1"
        val error = FlutterError("boom")
        // Timestamps are whole seconds, so both bounds are taken in seconds around the call.
        val before = System.currentTimeMillis() / 1000
        DispatchTask(CrashReporter(controller), error).run()
        val event = writer.events.single()
        assertSame(error, event.error)
        assertEquals("error", event.type)
        assertEquals("s1", event.metadata.sessionId)
        assertTrue(event.metadata.timestamp in before..System.currentTimeMillis() / 1000)
        assertFalse(event.includeAllThreads)
        // Nothing is written while a crash is being handled.
        controller.uncaughtHandler = UncaughtHandler().apply { handlingCrash.set(true) }
        DispatchTask(CrashReporter(controller), error).run()
        assertEquals(1, writer.events.size)
    }

    @Test
    fun kind7AnalyticsSetsTheUserId() {
        val client = zzdf()
        val completion = CompletionSource()
        // Kind 7 completes its task at once, while the id reaches the client later. The test waits
        // on a latch released by the callback given to client.c before reading userId.
        DispatchTask(AnalyticsPluginHandler(FirebaseAnalytics(client)), "user-7", completion, 7).run()
        assertTrue(completion.task.isComplete)
        assertNull(completion.task.exception)
        val done = CountDownLatch(1)
        client.c { done.countDown() }
        done.await()
        assertEquals("user-7", client.userId)
    }

    @Test
    fun kind8CoreAnswersTheAppsInitialization() {
        val app = CoreApp.initializeApp("[DEFAULT]", options, true)
        val completion = CompletionSource()
        // Kind 8 needs no handler: it answers with the app's name, options, data collection flag
        // and an empty constants map.
        DispatchTask(null, app, completion, 8).run()
        val message = completion.task.result as AppInitMessage
        assertEquals("[DEFAULT]", message.name)
        assertEquals(PigeonOptions("key", "1:2:android:3", "2", "proj"), message.options)
        assertEquals(true, message.dataCollectionEnabled)
        assertEquals(emptyMap<String, Any>(), message.pluginConstants)
        app.delete()
        val deleted = CompletionSource()
        // A deleted app makes the same call fail with IllegalStateException.
        DispatchTask(null, app, deleted, 8).run()
        assertTrue(deleted.task.exception is IllegalStateException)
    }

    @Test
    fun kind9CrashlyticsConstantsOnlyForTheDefaultApp() {
        val default = CoreApp.initializeApp("[DEFAULT]", options, false)
        val completion = CompletionSource()
        // Only the [DEFAULT] app gets the collection flag, false as passed to initializeApp;
        // another app gets an empty map.
        DispatchTask(CrashlyticsPluginHandler(), completion, default, 9).run()
        assertEquals(mapOf("isCrashlyticsCollectionEnabled" to false), completion.task.result)
        val other = CompletionSource()
        DispatchTask(CrashlyticsPluginHandler(), other, CoreApp.initializeApp("second", options, true), 9).run()
        assertEquals(emptyMap<String, Any>(), other.task.result)
    }

    @Test
    fun kind10MessagingSetsAutoInit() {
        val completion = CompletionSource()
        // Auto-init comes from the enabled entry; an empty map fails with NullPointerException.
        DispatchTask(null, mapOf("enabled" to false), completion, 10).run()
        assertEquals(mapOf("isAutoInitEnabled" to false), completion.task.result)
        assertFalse(FirebaseMessaging.getInstance().e.i())
        val missing = CompletionSource()
        DispatchTask(null, emptyMap<String, Any>(), missing, 10).run()
        assertTrue(missing.task.exception is NullPointerException)
        // Turns auto-init back on, since the messaging instance outlives this test.
        FirebaseMessaging.getInstance().i(true)
    }

    @Test
    fun kind11PerformanceStartsATraceUnderTheNextId() {
        val ids = ArrayList<Long>()
        // Two traces started in a row get consecutive ids, and the second is stored in the static
        // traces map under its id.
        repeat(2) { DispatchTask("checkout", { r: Result<Long> -> ids.add(r.getOrThrow()) }, null, 11).run() }
        assertEquals(ids[0] + 1, ids[1])
        assertNotNull(PerformancePluginHandler.traces[ids[1].toInt()])
    }

    @Test
    fun kind12PerformanceStartsAnHttpMetric() {
        var id: Long? = null
        DispatchTask(HttpMetricOptions("https://example.com/a", HttpMethod.POST), { r: Result<Long> -> id = r.getOrThrow() }, null, 12).run()
        val metric = PerformancePluginHandler.httpMetrics[id!!.toInt()]!!
        assertEquals("https://example.com/a", metric.builder.url)
        assertEquals("POST", metric.builder.method)
        // requestStart is checked against the metric's own timer.
        assertEquals(metric.timer.a, metric.builder.requestStart)
    }
}

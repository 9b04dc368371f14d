// Stand-in for Firebase Crashlytics' CrashlyticsCore (renamed crashreport.CrashReporter) and the parts of its
// controller that write a non-fatal event: the uncaught-exception handler (whether a crash is being handled),
// the open session's id and the event writer (Crashlytics' SessionReportingCoordinator), which keeps the
// persisted events in memory where Crashlytics writes them to the session's files.
package crashreport

import crashevent.EventMetadata
import java.util.concurrent.atomic.AtomicBoolean

class CrashReporter(@JvmField val controller: CrashController)

class CrashController(@JvmField val eventWriter: EventWriter) {
    @JvmField var uncaughtHandler: UncaughtHandler? = null
    @JvmField var currentSessionId: String? = null

    fun getCurrentSessionId(): String? = currentSessionId
}

class UncaughtHandler {
    @JvmField val handlingCrash = AtomicBoolean(false)
}

class EventWriter {
    class Event(val error: Throwable, val thread: Thread, val type: String, val metadata: EventMetadata, val includeAllThreads: Boolean)

    val events: MutableList<Event> = ArrayList()

    @Synchronized
    fun persistEvent(error: Throwable, thread: Thread, type: String, metadata: EventMetadata, includeAllThreads: Boolean) {
        events.add(Event(error, thread, type, metadata, includeAllThreads))
    }
}

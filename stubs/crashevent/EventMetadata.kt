// Stand-in for Firebase Crashlytics' EventMetadata (renamed crashevent.EventMetadata): the session, time (in
// seconds) and custom keys of one event.
package crashevent

data class EventMetadata(val sessionId: String, val timestamp: Long, val additionalCustomKeys: Map<String, String>)

// Stand-in for Firebase Sessions' session data store pieces (renamed app.sessions): the serializer's session
// generator, the session details it makes and the stored SessionData. A new session gets a random 32-digit
// hex id; it keeps the first session id of the current one and counts its index up from it (0 for the first).
package app.sessions

import java.util.UUID

data class SessionDetails(val sessionId: String, val firstSessionId: String, val sessionIndex: Int, val sessionStartTimestampUs: Long)

data class SessionData(val sessionDetails: SessionDetails, val backgroundTime: Long?, val processDataMap: Map<String, Any?>?)

class SessionGenerator(private val currentTimeUs: () -> Long) {
    fun generate(currentSession: SessionDetails?): SessionDetails {
        val sessionId = UUID.randomUUID().toString().replace("-", "").lowercase()
        return SessionDetails(
            sessionId,
            currentSession?.firstSessionId ?: sessionId,
            currentSession?.sessionIndex?.inc() ?: 0,
            currentTimeUs(),
        )
    }
}

class SessionDataSerializer(@JvmField val generator: SessionGenerator)

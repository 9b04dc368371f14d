// Stand-in for a Firebase Sessions class merged by the obfuscator (renamed app.sessions.
// InteractionClientHandlerImpl): kind 1 is the session data store's produceFile function, the DataStore file
// "aqs/sessionDataStore.data" under the app's files directory.
package app.sessions

import android.content.Context
import java.io.File

class InteractionClientHandlerImpl(private val context: Context, private val kind: Int) : () -> File {
    override fun invoke(): File = when (kind) {
        1 -> File(context.applicationContext.filesDir, "datastore/aqs/sessionDataStore.data")
        else -> throw IllegalArgumentException("kind $kind")
    }
}

// Stand-in for a Firebase Sessions class merged by the obfuscator under app.sessions.SessionFactory; the
// tree only creates its instances (kinds 1 and 2, held by ProcessUtils' companion) and uses none of them.
// Its static create is DataStore's DataStoreFactory.create (ServiceProviderFactory's session data store).
package app.sessions

import java.io.File
import kotlinx.coroutines.CoroutineScope

class SessionFactory(val kind: Int) {
    companion object {
        @JvmStatic
        fun create(serializer: Any, corruptionHandler: O3.a_2?, scope: CoroutineScope, produceFile: () -> File): X.i_2 =
            X.i_2(serializer, corruptionHandler, scope, produceFile)
    }
}

// Stand-in for Firebase Sessions' SettingsCacheImpl (obfuscated E6.s_2): the session settings cached in the
// session configs DataStore, read on the background dispatcher, aged by the time provider.
package E6

import app.sessions.SettingsSource
import kotlin.coroutines.CoroutineContext

class s_2(
    @JvmField val backgroundDispatcher: CoroutineContext,
    @JvmField val timeProvider: SettingsSource,
    @JvmField val sessionConfigsDataStore: X.i_2,
)

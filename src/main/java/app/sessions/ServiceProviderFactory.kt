/*
 * Dagger factory that builds one of two objects on each get call, choosing by selector and reading
 * its three providers in order, so each provider must supply the type its position is cast to.
 */
package app.sessions

import android.content.Context
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ServiceProviderFactory(
    private val firstProvider: dagger.internal.Provider<*>,
    private val secondProvider: dagger.internal.Provider<*>,
    private val thirdProvider: dagger.internal.Provider<*>,
    private val selector: Int
) : dagger.internal.Factory<Any> {
    override fun get(): Any {
        when (selector) {
            0 -> {
                val cxt = firstProvider.get() as Context
                val bgDispatcher = secondProvider.get() as CoroutineContext
                val serializer = thirdProvider.get() as SessionDataSerializer
                // The DataStore runs in a scope built from the background context, and
                // TargetedFunction selector 0 supplies the corruption handler that rebuilds
                // session data from the serializer.
                val dataStore = SessionFactory.create(serializer, O3.a_2(TargetedFunction(serializer, 0), 16), CoroutineScope(bgDispatcher), InteractionClientHandlerImpl(cxt, 1))
                return dataStore
            }
            else -> {
                // Any non-zero selector takes this branch, which reads the three providers as a
                // coroutine context, a SettingsSource and a third dependency.
                val cxt = firstProvider.get() as CoroutineContext
                val androidDispatcher = secondProvider.get() as SettingsSource
                val crashlytics = thirdProvider.get() as X.i_2
                val preferences = E6.s_2(cxt, androidDispatcher, crashlytics)
                return preferences
            }
        }
    }
}

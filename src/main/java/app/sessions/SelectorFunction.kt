/*
 * Packs many one-argument lambdas into one class: the selector chosen at construction picks which
 * branch invoke runs, and target is cast to the type that branch expects. The branches cover a
 * DataStore corruption handler, enum-to-ordinal conversions and back, touches that only initialize
 * classes, safe dispatcher casts, and passing Result values to static map controller helpers.
 */
package app.sessions

import android.util.Log
import androidx.datastore.core.CorruptionException
import com.mapbox.bindgen.Value
import com.mapbox.maps.mapbox_maps.GestureController
import com.mapbox.maps.mapbox_maps.InteractionsController
import com.mapbox.maps.mapbox_maps.LoggingController
import com.mapbox.maps.mapbox_maps.PerformanceStatisticsController
import com.mapbox.maps.mapbox_maps.offline.OfflineController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher

// Each selector value stands for a separate function body.
class SelectorFunction(private val selector: Int) : (Any?) -> Any? {
	/**
	 * Branches 1 and 10 to 16 never cast strictly; every other branch throws ClassCastException
	 * when target has the wrong type.
	 */
	override fun invoke(target: Any?): Any? {
        when (selector) {
            0 -> {
                val it = (target as CorruptionException)
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", it)
                // Logs the exception and returns a fixed value rather than rethrowing it.
                return E6.k_2.b
            }
            1 -> { return Unit }
            2 -> { return ((target as Q3.E_2).ordinal) }
            // Inverse of branch 2: for example, 0 gives the first entry, while an Int that matches
            // no ordinal makes first throw NoSuchElementException.
            3 -> { val id = target as Int; return (Q3.E_2.entries.first { it.ordinal == id }) }
            4 -> { return (target as Q3.a0_2).b.t }
            5 -> { return (target as Q3.a0_2).b.w }
            6 -> { return ((target as Q3.C1_2).ordinal) }
            // Same ordinal round trip as branches 2 and 3, here for a second enum, with 8 and 9
            // doing it for a third.
            7 -> { val id = target as Int; return (Q3.C1_2.entries.first { it.ordinal == id }) }
            8 -> { return ((target as Q3.c2_2).ordinal) }
            9 -> { val id = target as Int; return (Q3.c2_2.entries.first { it.ordinal == id }) }
            10 -> { return (target == null) }
            11 -> { return null }
            // Only touches the class, so that it gets initialized.
            12 -> { Y8.Y.h; return null }
            13 -> { webview.WebViewClientProxy.Companion; return null }
            14 -> { Y8.g0_2.d; return null }
            // Safe casts: a target of any other type yields null instead of throwing.
            15 -> { return (target as? CoroutineDispatcher) }
            16 -> { return (target as? ExecutorCoroutineDispatcher) }
            // Branches 17 to 28 pass a Result to a static helper of the named controller and
            // return its output unchanged.
            17 -> { return GestureController.b(target as Result<*>) }
            18 -> { return GestureController.a(target as Result<*>) }
            19 -> { return GestureController.f(target as Result<*>) }
            20 -> { return GestureController.e(target as Result<*>) }
            21 -> { return InteractionsController.g(target as Result<*>) }
            22 -> { return InteractionsController.f(target as Result<*>) }
            23 -> { return InteractionsController.e(target as Result<*>) }
            24 -> { return InteractionsController.j(target as Result<*>) }
            25 -> { return InteractionsController.k(target as Result<*>) }
            26 -> { return InteractionsController.i(target as Result<*>) }
            27 -> { return LoggingController.b(target as Result<*>) }
            28 -> { return PerformanceStatisticsController.b(target as Result<*>) }
            else -> { return OfflineController.f(target as Value) }
        }
    }
}

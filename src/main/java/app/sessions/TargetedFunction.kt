/*
 * Like SelectorFunction, but each instance also holds a target bound at construction: the selector
 * picks a branch, and invoke combines that target with the argument it receives. The branches
 * include the session DataStore corruption handler, collection element formatting, pruning of
 * preference sets, callbacks that receive a Result, map and BLE handler delegates, and formatting
 * of descriptor elements.
 */
package app.sessions

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.util.Log
import androidx.datastore.core.CorruptionException
import kotlinx.serialization.descriptors.SerialDescriptor
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.interactions.FeatureState
import com.mapbox.maps.mapbox_maps.fillFeatureState
import com.mapbox.maps.mapbox_maps.StyleDefaultViewportState
import com.signify.hue.flutterreactiveble.ble.ConnectionUpdate
import com.signify.hue.flutterreactiveble.ble.EstablishedConnection
import com.signify.hue.flutterreactiveble.ble.ReactiveBleClient
import com.signify.hue.flutterreactiveble.channelhandlers.BleStatusHandler
import com.signify.hue.flutterreactiveble.channelhandlers.DeviceConnectionHandler
import java.util.Collections
import java.util.Objects

// Each selector value stands for a separate function body bound to the target.
class TargetedFunction(private val target: Any, private val selector: Int) : (Any?) -> Any? {
	override fun invoke(source: Any?): Any? {
        when (selector) {
            0 -> {
                val it = (source as CorruptionException)
                Log.w("FirebaseSessions", "CorruptionException in session data DataStore", it)
                // Logs the corruption and returns fresh SessionData whose first field comes from
                // the serializer's generator and whose other two fields are null, so the store
                // starts over instead of failing.
                return SessionData((target as SessionDataSerializer).generator.generate(null), null, null)
            }
            // Prints a marker instead of recursing when the collection contains itself.
            1 -> { return if (source === target) "(this Collection)" else source.toString() }
            // Returns a one-element list built from the given context and the preferences name
            // held by the target.
            2 -> { val context = source as Context; val sharedPreferencesName = (target as Q5.g_2).a; return listOf(a0.c_2(context, sharedPreferencesName, a0.d_2.a, b0.m_2(b0.n_2.a, null), b0.l_2(3, null))) }
            3 -> { val id = source as Int; return (target as X9.i_2).b(id) }
            // Keeps only the current batch id in every set entry and stores how many entries kept it.
            4 -> {
                val source_ = source as c0.b_2
                val target_ = target as Y5.l_2
                var count: Long = 0
                // Example: with entries a={x,y}, b={z}, c="s" and batch id x, a becomes the
                // unmodifiable set {x}, b is removed, c is left alone because it is not a Set, and
                // count ends at 1.
                for ((key, value) in source_.a()) {
                    if (value is Set<*>) {
                        val k = key as c0.e_2
                        // The batch id is recomputed from the current time for each set entry.
                        val batchId = target_.b(System.currentTimeMillis())
                        if (value.contains(batchId)) {
                            val set = HashSet<Any>(1)
                            Objects.requireNonNull(batchId)
                            if (!set.add(batchId)) {
                                throw IllegalArgumentException("duplicate element: $batchId")
                            }
                            source_.e(k, Collections.unmodifiableSet(set))
                            count += 1
                        } else {
                            source_.d(k)
                        }
                    }
                }
                val key = Y5.l_2.c
                // A zero count removes the counter key instead of storing 0.
                if (count == 0L) { source_.d(key) } else { source_.e(key, count) }
                return null
            }
            // Wraps the Result, hands it to the target callback and returns Unit, dropping
            // whatever the callback returned.
            5 -> { val value = source as Result<*>; (target as (Any?) -> Any?).invoke(Y8.O_2(value)); return Unit }
            6 -> { val state = source as FeatureState.Builder; return fillFeatureState(target as Map<*, *>, state) }
            7 -> { val options = source as CameraOptions; return StyleDefaultViewportState.c(target as StyleDefaultViewportState, options) }
            8 -> { val options = source as CameraOptions; return StyleDefaultViewportState.d(target as F7.m_2, options) }
            9 -> { val characteristic = source as BluetoothGattCharacteristic; return ReactiveBleClient.B(target as EstablishedConnection, characteristic) }
            10 -> { val status = source as Long; return BleStatusHandler.a(target as BleStatusHandler, status) }
            11 -> { val status = source as ConnectionUpdate; return DeviceConnectionHandler.b(target as DeviceConnectionHandler, status) }
            // Completes the target callback with a successful Unit result.
            12 -> { l8.o_2.i; (target as (Any?) -> Any?).invoke(Result.success(Unit)); return Unit }
            // For an element named id whose descriptor has the serial name kotlin.Int, this gives
            // "id: kotlin.Int".
            13 -> { val i = source as Int; val key = (target as SerialDescriptor).getElementName(i); val value = (target as SerialDescriptor).getElementDescriptor(i).serialName; return "$key: $value" }
            14 -> {
                val index = source as Int
                val cxt = (target as o8.c_2).e
                // A null context skips the assignment; the branch still returns Unit.
                cxt?.volumeControlStream = index
                return Unit
            }
            else -> {
                // Any selector not matched above formats the element exactly as branch 13 does.
                val index = source as Int
                val key = (target as SerialDescriptor).getElementName(index)
                val value = (target as SerialDescriptor).getElementDescriptor(index).serialName
                return "$key: $value"
            }
        }
    }
}

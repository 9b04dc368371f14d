/*
 * Forwards audio device additions and removals to one of three owners chosen by kind. Kind 0
 * recomputes a value from the owner's own fields and hands it back through d, kind 1 converts the
 * devices and sends them over invokeMethod, and any other kind runs the base callback and then
 * notifies the owner.
 */
package app.media.io

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import audio.ConnectionFactory
import com.google.android.gms.internal.measurement.G1_2
import dolby.messages.DolbyCheckerPlugin

class AudioDeviceListener(
    @JvmField val owner: Any?,
    @JvmField val kind: Int
) : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(audioDeviceInfos: Array<out AudioDeviceInfo>) {
        when (kind) {
            0 -> {
                // The owner must have the type its kind expects, or the cast throws.
                val listener = owner as B0.k_2
                listener.d(B0.f_2.c(listener.b as Context, listener.j_2 as s0.e_2, listener.i as B0.l_2?))
            }
            1 -> {
                // Each device is converted with G1_2.p, and the whole list goes out as the only
                // call argument.
                val list = audioDeviceInfos.map { G1_2.p(it) }
                owner as ConnectionFactory
                owner.invokeMethod("onAudioDevicesAdded", arrayOf(list))
            }
            else -> {
                super.onAudioDevicesAdded(audioDeviceInfos)
                (owner as DolbyCheckerPlugin).notifyStateChanged()
            }
        }
    }

    override fun onAudioDevicesRemoved(audioDeviceInfos: Array<out AudioDeviceInfo>) {
        when (kind) {
            0 -> {
                val listener = owner as B0.k_2
                // When v0.r_2.l matches the removed devices against the owner's i field, i is
                // cleared first so the recomputation below no longer uses it.
                if (v0.r_2.l(audioDeviceInfos, listener.i as B0.l_2?)) {
                    listener.i = null
                }
                listener.d(B0.f_2.c(listener.b as Context, listener.j_2 as s0.e_2, listener.i as B0.l_2?))
            }
            1 -> {
                val list = audioDeviceInfos.map { G1_2.p(it) }
                owner as ConnectionFactory
                owner.invokeMethod("onAudioDevicesRemoved", arrayOf(list))
            }
            else -> {
                super.onAudioDevicesRemoved(audioDeviceInfos)
                (owner as DolbyCheckerPlugin).notifyStateChanged()
            }
        }
    }
}

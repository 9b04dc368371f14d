/*
 * Receives Bluetooth profile proxy connections and stores them on the plugin. Mode 0 keeps the
 * proxy as a BluetoothA2dp in a2dpProxy, and any other mode keeps it as a BluetoothLeAudio in
 * renmeZoProxy. profileType is never checked, so mode alone picks the field.
 */
package lorvevel.connector

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothLeAudio
import android.bluetooth.BluetoothProfile

class ProfileServiceListener(
    val owner: LorvevelConnectorPlugin,
    val mode: Int
) : BluetoothProfile.ServiceListener {
    override fun onServiceConnected(profileType: Int, profile: BluetoothProfile?) {
        when(mode) {
            0 -> {
                owner.logger?.logInfo("A2DP service connected: $profile")
                owner.a2dpProxy = profile as BluetoothA2dp
            }
            else -> {
                owner.logger?.logInfo("LE_AUDIO service connected: $profile")
                owner.renmeZoProxy = profile as BluetoothLeAudio
            }
        }
    }

    /**
     * Disconnection clears the same field, leaving it null until the service connects again.
     */
    override fun onServiceDisconnected(profileType: Int) {
        when(mode) {
            0 -> {
                owner.logger?.logInfo("A2DP service disconnected")
                owner.a2dpProxy = null
            }
            else -> {
                owner.logger?.logInfo("LE_AUDIO service disconnected")
                owner.renmeZoProxy = null
            }
        }
    }
}

/*
 * Turns Android Bluetooth broadcasts into plugin state and Dart events, in one of two modes fixed
 * at construction. In profile mode it maps each connection-state broadcast to a profile and
 * records connected devices in the plugin's per-profile maps. It sends onDeviceLinkAdded the first
 * time a device appears on any profile and hands disconnects to
 * BluetoothClassicPlugin.unlinkDevice. In any other mode it reads the adapter state and reports
 * only fully on or fully off to Dart. Both modes read the plugin's logger and eventSender on each
 * broadcast, so events stop once the plugin clears them.
 */
package bluetooth.classic

import android.Manifest
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothLeAudio
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.BasicMessageChannel

/**
 * mode is PROFILE_MODE for profile broadcasts. The plugin builds its adapter-state receiver with
 * 1, and every value other than PROFILE_MODE takes the adapter-state branch.
 */
class StateReceiver(private val plugin: BluetoothClassicPlugin, private val mode: Int) :
    BroadcastReceiver() {
    companion object {
        const val PROFILE_MODE = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            PROFILE_MODE -> {
                plugin.logger?.logInfo("Bluetooth classic connection state changed...")

                // From API 31 (S), reading device details needs BLUETOOTH_CONNECT, so without it
                // the broadcast is dropped and the maps are not updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                    plugin.logger?.logWarning("No permission to query Bluetooth devices. Ignoring...")
                    return
                }

                // May be null; only the CONNECTED and DISCONNECTED branches need it, and they skip
                // the broadcast without it.
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                // Actions that match no known profile return early, so the state handling below
                // always has a profile.
                val profile = when (intent.action) {
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> ProfileType.A2DP
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> ProfileType.HFP
                    BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED -> ProfileType.LE_AUDIO
                    else -> {
                        plugin.logger?.logWarning("Unknown action: ${intent.action}. Ignoring...")
                        return
                    }
                }

                // A missing EXTRA_STATE reads as -1 and falls through to the unknown-state
                // warning.
                when (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        if (device != null) {
                            plugin.logger?.logInfo("Profile $profile state changed to CONNECTED for device ${device.address}")

                            val a2dpDevices = plugin.a2dpDevices
                            val hfpDevices = plugin.hfpDevices
                            val renmeZoDevices = plugin.renmeZoDevices

                            // Merges all three maps to ask whether any profile already holds the
                            // device, so Dart hears of a link once per device, not once per
                            // profile. For example, HFP connects first and the event is sent; when
                            // A2DP follows, the address is already in hfpDevices, so nothing is
                            // sent.
                            val alreadyConnected = (a2dpDevices + hfpDevices + renmeZoDevices).containsKey(device.address)

                            if (!alreadyConnected) {
                                val eventSender = plugin.eventSender
                                // Without an event sender the event is skipped, but the device is
                                // still recorded below.
                                if (eventSender != null) {
                                    val deviceInfo = DeviceInfo(
                                        address = device.address,
                                        name = device.name ?: "",
                                        type = null,
                                        strength = null,
                                        uuids = device.uuids?.map { it.toString() } ?: emptyList()
                                    )
                                    val callback: (Result<Unit>) -> Unit = {}
                                    val suffix = eventSender.messageChannelSuffix
                                    val channelName =
                                        "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDeviceLinkAdded" +
                                            (if (suffix.isNotEmpty()) ".$suffix" else "")
                                    // Sent straight on a BasicMessageChannel, with '.suffix'
                                    // appended to the name when messageChannelSuffix is non-empty;
                                    // the no-op callback discards the reply, errors included.
                                    BasicMessageChannel<Any?>(eventSender.binaryMessenger, channelName, BluetoothEventsApi.codec, null).send(listOf(deviceInfo)) { reply ->
                                        if (reply is List<*>) {
                                            if (reply.size > 1) {
                                                callback(Result.failure(BluetoothException(reply[0] as String, reply[1] as String?, reply.getOrNull(2) as String?)))
                                            } else {
                                                callback(Result.success(Unit))
                                            }
                                        } else {
                                            callback(Result.failure(BluetoothException("channel-error", "No reply on channel $channelName", null)))
                                        }
                                    }
                                }
                            } else {
                                plugin.logger?.logInfo("No need to trigger connection event. Device is already connected")
                            }

                            // Recording happens after the check above; storing first would make
                            // every device look already connected and suppress the event.
                            when (profile) {
                                ProfileType.A2DP -> {
                                    a2dpDevices.put(device.address, device)
                                }

                                ProfileType.HFP -> {
                                    hfpDevices.put(device.address, device)
                                }

                                ProfileType.LE_AUDIO -> {
                                    renmeZoDevices.put(device.address, device)
                                }
                            }
                        }
                    }

                    // Transitional states are only logged; the maps change only on CONNECTED and
                    // DISCONNECTED.
                    BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTING -> {
                        val state = when (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
                            BluetoothProfile.STATE_CONNECTING -> "CONNECTING"
                            BluetoothProfile.STATE_DISCONNECTING -> "DISCONNECTING"
                            else -> "UNKNOWN ${intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)}"
                        }

                        plugin.logger?.logInfo("Profile $profile state changed to $state for device ${device?.address ?: "unknown"}")
                    }

                    BluetoothProfile.STATE_DISCONNECTED -> {
                        if (device != null) {
                            plugin.logger?.logInfo("Profile $profile state changed to DISCONNECTED for ${device.address}")
                            // unlinkDevice removes the device from this profile's map, and
                            // notifies Dart and closes the RFCOMM connection only when no profile
                            // holds the device anymore.
                            BluetoothClassicPlugin.unlinkDevice(plugin, device.address, profile)
                        }
                    }

                    else -> {
                        plugin.logger?.logWarning("Unknown state: ${intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)}")
                    }
                }
            }

            else -> {
                plugin.logger?.logInfo("Bluetooth state changed...")

                // Int.MIN_VALUE is the default when EXTRA_STATE is missing, and it lands in the
                // unknown-state warning.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                    BluetoothAdapter.STATE_OFF -> {
                        plugin.logger?.logDebug("Bluetooth state changed to BluetoothAdapter.STATE_OFF")
                        // Only the settled OFF and ON states reach Dart, as false and true; the
                        // TURNING states are only logged.
                        plugin.eventSender?.sendBluetoothStateChanged({}, false)
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        plugin.logger?.logDebug("Bluetooth state changed to BluetoothAdapter.STATE_TURNING_OFF")
                    }

                    BluetoothAdapter.STATE_ON -> {
                        plugin.logger?.logDebug("Bluetooth state changed to BluetoothAdapter.STATE_ON")
                        plugin.eventSender?.sendBluetoothStateChanged({}, true)
                    }

                    BluetoothAdapter.STATE_TURNING_ON -> {
                        plugin.logger?.logDebug("Bluetooth state changed to BluetoothAdapter.STATE_TURNING_ON")
                    }

                    else -> {
                        plugin.logger?.logWarning("Unknown bluetooth state: ${intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)}")
                    }
                }
            }
        }
    }

}

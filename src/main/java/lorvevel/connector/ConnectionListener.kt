package lorvevel.connector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lorvevel.device.control.LorvevelSdkManager

/**
 * Follows the SDK connector's status codes for the plugin: 1011 connecting and 1021 disconnecting
 * (nothing to do yet), 1012 ready, 1022 disconnected, 1031 to 1033 failed (link error, chip set-up,
 * device role). The outcome goes into the ConnectionManager's state and the plugin's device, and ends a pending connect;
 * Dart is told through onDeviceConnected and onDeviceDisconnected.
 */
class ConnectionListener(private val plugin: LorvevelConnectorPlugin) {

    fun onStatusChanged(status: Int) {
        val manager = plugin.cleanupCallback
        val sdk = LorvevelSdkManager.INSTANCE
        plugin.logger?.logInfo("Connection status changed: $status")
        when (status) {
            1012 -> {
                val device = sdk.connector?.device ?: return
                val connected = DeviceInfo(device.targetAddr, device.deviceName ?: "")
                manager?.stateHolder?.value = connected
                // also after the SDK's own reconnect (a headset restarted by an update), as 1022 clears it
                plugin.connectedDevice = connected
                manager?.connectJob?.complete(Unit)
                // Device notifications reach Dart as onDataReceived while connected; removed
                // first so a reconnect does not register it twice.
                sdk.getDeviceControl()?.let {
                    it.unregisterGlobalListener(plugin.globalListener)
                    it.registerGlobalListener(plugin.globalListener)
                }
                plugin.scope.launch { DeviceConnectedNotifier(plugin, connected).notifyDeviceConnected() }
            }
            1022, 1031, 1032, 1033 -> {
                if (status != 1022) plugin.logger?.logError("Connection failed with status $status")
                val address = plugin.connectedDevice?.deviceId ?: sdk.connector?.device?.targetAddr
                plugin.connectedDevice = null
                manager?.connectJob?.complete(Unit)
                // Clears the state and resumes a disconnect that waits for this status.
                manager?.releaseConnection(flushState = true)
                if (status == 1022 && address != null) {
                    @Suppress("UNCHECKED_CAST")
                    plugin.scope.launch(
                        block = NotifyDisconnectedContinuation(plugin, address, null) as suspend CoroutineScope.() -> Unit
                    )
                }
            }
        }
    }
}

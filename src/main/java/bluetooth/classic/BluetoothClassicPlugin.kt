/*
 * Bridges a Flutter API to Android Bluetooth. Attaching to an engine registers this object as the
 * BluetoothClassicApi handler and builds a logger and event sender on that engine's messenger, and
 * detaching undoes both. Three address-keyed maps record which devices are connected on each audio
 * profile: getLinkedDevices rebuilds them from the profile proxies, and StateReceiver keeps them
 * current from broadcasts. RFCOMM connections live in connections, keyed by device id, and
 * unlinkDevice closes one once its device has no profile left. disconnectAll clears all of this
 * state and runs on engine detach while isActive is set.
 */
package bluetooth.classic

import app.bluetooth.BluetoothProfileListener
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothLeAudio
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.io.IOException
import java.util.UUID

class BluetoothClassicPlugin : FlutterPlugin, ActivityAware, BluetoothClassicApi {

    /**
     * Application context from the engine binding; it must still be set when disconnectAll
     * unregisters the receivers.
     */
    var context: Context? = null

    /**
     * Wraps mainHandler, and WriterThread logs through its runOnMainThread from its own thread; it
     * is null while detached, hence the safe calls.
     */
    @JvmField var logger: DelegatingHandler? = null

    @JvmField var eventSender: BluetoothEventsApi? = null
    var activityBinding: FlutterActivity? = null

    var isActive = false

    /**
     * When true, getLinkedDevices also waits for renmeZoProfile and adds its connected devices.
     */
    var useRenmeZo = false

    var uuid: UUID? = null

    var bluetoothAdapter: BluetoothAdapter? = null

    var listening = false

    /**
     * The profile proxies stay null until set, and getLinkedDevices polls until the ones it needs
     * are non-null.
     */
    @JvmField var a2dpProfile: BluetoothA2dp? = null

    @JvmField var renmeZoProfile: BluetoothLeAudio? = null

    @JvmField var headsetProfile: BluetoothHeadset? = null

    /**
     * disconnectAll quits this thread and clears it together with workerHandler.
     */
    var handlerThread: HandlerThread? = null

    var workerHandler: Handler? = null

    /**
     * Guards unregistering, since Context.unregisterReceiver throws for a receiver that is not
     * registered.
     */
    var receiversRegistered = false

    /**
     * Keyed by address; a device on several profiles sits in several maps and counts as linked
     * while any map holds it.
     */
    @JvmField val a2dpDevices = mutableMapOf<String, BluetoothDevice>()
    @JvmField val hfpDevices = mutableMapOf<String, BluetoothDevice>()
    @JvmField val renmeZoDevices = mutableMapOf<String, BluetoothDevice>()

    /**
     * profileReceiver handles profile connection broadcasts, while stateReceiver, built with mode
     * 1, takes StateReceiver's adapter-state branch.
     */
    val profileReceiver: StateReceiver = StateReceiver(this, StateReceiver.Companion.PROFILE_MODE)
    val stateReceiver: StateReceiver = StateReceiver(this, 1)

    val mainHandler = Handler(Looper.getMainLooper())

    val connections = hashMapOf<String, RfcommConnection>()

    val profileListener = BluetoothProfileListener(this, 1)

    /**
     * Closes every connection, stops the worker thread, clears the maps and the adapter, and
     * unregisters the receivers; a second call finds nothing left to undo.
     */
    fun disconnectAll() {
        logger?.logDebug("Disconnecting all devices...")

        // Iterates a copy because disconnectDevice removes entries from connections; its
        // BluetoothException for a device that is already missing is ignored.
        connections.keys.toList().forEach {
            try {
                disconnectDevice(it)
            } catch (ignored: BluetoothException) {
            }
        }

        val thread = handlerThread
        if (thread != null) {
            thread.quit()
            workerHandler = null
            handlerThread = null
        }

        hfpDevices.clear()
        a2dpDevices.clear()
        renmeZoDevices.clear()

        bluetoothAdapter = null

        if (receiversRegistered) {
            logger?.logDebug("Stopping dispatching of events...")

            context?.unregisterReceiver(stateReceiver)
            context?.unregisterReceiver(profileReceiver)

            receiversRegistered = false
        }

        uuid = null
        isActive = false
    }

    /**
     * Throws when no RFCOMM connection is stored for deviceId. Otherwise it stops both I/O
     * threads, closes the socket, waits for the threads, removes the entry and tells Dart.
     */
    @Throws(BluetoothException::class)
    fun disconnectDevice(deviceId: String) {
        logger?.logDebug("Trying to disconnect from device $deviceId...")

        val connection = connections[deviceId]
            ?: throw BluetoothException(
                ErrorCode.DEVICE_IS_NOT_CONNECTED.code,
                "Device $deviceId is not connected",
                "disconnectViaDeviceId"
            )

        try {
            logger?.logDebug("Closing rfcomm connection to device $deviceId...")

            // Setting closed before the interrupt makes the writer leave its loop instead of
            // waiting again, and keeps a write that fails on the closed socket from being logged.
            connection.writer.closed.set(true)
            connection.writer.interrupt()

            // Closing the Bluetooth socket makes blocking reads and writes on its streams throw
            // IOException, which is what unblocks the threads.
            connection.reader.closed.set(true)
            try {
                connection.socket.close()
            } catch (ignored: IOException) {
            }

            // Both threads end before the entry is removed, so no I/O runs on an untracked
            // connection; the calling thread blocks meanwhile.
            connection.writer.join()
            connection.reader.join()
        } catch (ioe: IOException) {
            logger?.logDebug("Error while closing rfcomm connection from device $deviceId: ${ioe.message}")
        }

        connections.remove(deviceId)

        logger?.logDebug("Disconnected from device $deviceId")

        // Sends onDeviceDisconnected directly on a BasicMessageChannel, adding '.suffix' to the
        // name when messageChannelSuffix is non-empty; the no-op callback discards the reply.
        val events = eventSender
        if (events != null) {
            val callback: (Result<Unit>) -> Unit = {}
            val suffix = events.messageChannelSuffix
            val channelName =
                "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDeviceDisconnected" +
                    (if (suffix.isNotEmpty()) ".$suffix" else "")
            BasicMessageChannel<Any?>(events.binaryMessenger, channelName, BluetoothEventsApi.codec, null).send(listOf(deviceId)) { reply ->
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
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        logger?.logInfo("Attached to activity")
        // Throws ClassCastException if the activity is not a FlutterActivity.
        activityBinding = binding.activity as FlutterActivity
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext

        BluetoothClassicApiSetup.setUp(
            binaryMessenger = binding.binaryMessenger,
            api = this
        )
        val logger = DelegatingHandler(
            handler = mainHandler,
            delegate = PluginEventsApi(binding.binaryMessenger)
        )
        this.logger = logger

        eventSender = BluetoothEventsApi(binaryMessenger = binding.binaryMessenger)

        logger.logInfo("Attached to engine")
    }

    override fun onDetachedFromActivity() {
        logger?.logInfo("Detached from activity")
        activityBinding = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        logger?.logInfo("Detached from activity for config changes")
        activityBinding = null
    }

    /**
     * Tears down while context is still set, so disconnectAll can unregister the receivers; it
     * then drops the event objects, the API handler and finally the context.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        logger?.logInfo("Detached from engine")

        if (isActive) {
            disconnectAll()
        }

        eventSender = null
        logger = null

        BluetoothClassicApiSetup.setUp(
            binaryMessenger = binding.binaryMessenger,
            api = null
        )
        context = null

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        logger?.logInfo("Reattached to activity for config changes")
        activityBinding = binding.activity as FlutterActivity
    }

    companion object {

        /**
         * Removes deviceId from one profile's map, or from all three when profile is null. Only
         * when no map still holds it is its RFCOMM connection closed (a missing one is ignored)
         * and onDeviceLinkRemoved sent. For example, a device on A2DP and HFP that drops HFP stays
         * in a2dpDevices, so nothing happens until A2DP also goes.
         */
        fun unlinkDevice(plugin: BluetoothClassicPlugin, deviceId: String, profile: ProfileType?) {
            plugin.logger?.logDebug("Device $deviceId unlinked")

            val a2dpDevices = plugin.a2dpDevices
            val hfpDevices = plugin.hfpDevices
            val renmeZoDevices = plugin.renmeZoDevices

            if (profile == null) {
                a2dpDevices.remove(deviceId)
                hfpDevices.remove(deviceId)
                renmeZoDevices.remove(deviceId)
            } else {
                when (profile) {
                    ProfileType.A2DP -> a2dpDevices.remove(deviceId)
                    ProfileType.HFP -> hfpDevices.remove(deviceId)
                    ProfileType.LE_AUDIO -> renmeZoDevices.remove(deviceId)
                }
            }

            val devices = a2dpDevices + hfpDevices + renmeZoDevices

            if (!devices.containsKey(deviceId)) {
                try {
                    plugin.disconnectDevice(deviceId)
                } catch (ignored: BluetoothException) {
                }

                plugin.eventSender?.sendDeviceLinkRemoved(deviceId) {}
            }
        }

        /**
         * Fails at once when the plugin is not set up or Bluetooth is off. While a needed proxy is
         * null, it polls on the main thread every 100 ms, passing timeout minus 100. Starting from
         * 3000, the first pass warns, 30 retries follow, and the pass that sees 0 fails with
         * A2DP_NOT_AVAILABLE about 3 seconds in.
         */
        fun getLinkedDevices(
            plugin: BluetoothClassicPlugin,
            callback: (Result<List<DeviceInfo?>>) -> Unit,
            timeout: Long
        ) {
            val logger = plugin.logger
            val bluetoothAdapter = plugin.bluetoothAdapter

            // bluetoothAdapter is null again after disconnectAll, so calls made after teardown
            // fail here.
            if (logger == null || bluetoothAdapter == null) {
                callback(
                    Result.failure(
                        BluetoothException(
                            code = ErrorCode.INTERNAL_ERROR.code,
                            message = "Internal error",
                            operation = "getLinkedDevices"
                        )
                    )
                )
                return
            }

            if (!bluetoothAdapter.isEnabled) {
                callback(
                    Result.failure(
                        BluetoothException(
                            code = ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code,
                            message = "Bluetooth is not available",
                            operation = "getLinkedDevices"
                        )
                    )
                )
                return
            }

            val a2dp = plugin.a2dpProfile
            val headset = plugin.headsetProfile
            // LE Audio is required only when useRenmeZo is set.
            val renmeZo =
                if (plugin.useRenmeZo) plugin.renmeZoProfile
                else null

            if (a2dp == null || headset == null || (plugin.useRenmeZo && renmeZo == null)) {
                when (timeout) {
                    0L -> {
                        callback(
                            Result.failure(
                                BluetoothException(
                                    code = ErrorCode.A2DP_NOT_AVAILABLE.code,
                                    message = "A2DP/HFP${if (plugin.useRenmeZo) "/LE Audio" else ""} is not available",
                                    operation = "getLinkedDevices"
                                )
                            )
                        )
                    }

                    else -> {
                        // Only the pass with exactly 3000 left warns, so a poll started at 3000
                        // logs once.
                        if (timeout == 3000L) {
                            logger.logWarning("Bluetooth profiles are not connected yet. Waiting...")
                        }
                        // Retry until the profile proxies are connected or the timeout runs out
                        plugin.mainHandler.postDelayed({
                            getLinkedDevices(plugin, callback, timeout - 100)
                        }, 100)
                    }
                }

                return
            }

            val a2dpDevices = a2dp.connectedDevices ?: emptyList()
            val hfpDevices = headset.connectedDevices ?: emptyList()
            val renmeZoDevices = renmeZo?.connectedDevices ?: emptyList()

            val allDevices = a2dpDevices + hfpDevices + renmeZoDevices

            // Each map is cleared and refilled from the proxies, dropping entries left from
            // earlier broadcasts.
            val a2dpMapping = plugin.a2dpDevices
            a2dpMapping.clear()
            a2dpDevices.forEach { device ->
                a2dpMapping[device.address] = device
            }
            val headsetMapping = plugin.hfpDevices
            headsetMapping.clear()
            hfpDevices.forEach { device ->
                headsetMapping[device.address] = device
            }
            val renmeZoMapping = plugin.renmeZoDevices
            renmeZoMapping.clear()
            renmeZoDevices.forEach { device ->
                renmeZoMapping[device.address] = device
            }

            callback(
                Result.success(
                    allDevices.map { device ->
                        DeviceInfo(
                            address = device.address,
                            name = device.name ?: "",
                            type = null,
                            strength = null,
                            uuids = device.uuids?.map { it.toString() } ?: emptyList()
                        )
                    }
                )
            )
        }

    }

}

/*
 * A Flutter plugin that owns the Bluetooth profile proxies, the device SDK listeners and the
 * channels to Dart for one engine. On attach, it registers the host API handlers with itself as
 * target, then creates the event sender and the logger. On detach, it releases resources if
 * initialized, drops those objects and unregisters the handlers. Most fields are internal state
 * that other classes in the package read and write.
 */
package lorvevel.connector

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothLeAudio
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build

import com.lorvevel.sdk.api.control.LorvevelDeviceControl
import lorvevel.device.control.LorvevelSdkManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LorvevelConnectorPlugin : FlutterPlugin, LorvevelConnectorApi {

    internal var context: Context? = null
    @JvmField internal var logger: PluginLogger? = null
    /**
     * This is null until attach and again after detach. Senders such as DeviceConnectedNotifier
     * check it and skip sending when it is null.
     */
    @JvmField internal var api: LorvevelConnectorEventSender? = null
    internal var initialized = false

    internal var bluetoothAdapter: BluetoothAdapter? = null
    internal var listening: Boolean = false
    internal var a2dpProxy: BluetoothA2dp? = null
    internal var renmeZoProxy: BluetoothLeAudio? = null
    internal var connectedDevice: DeviceInfo? = null
    internal var sdkReady = false
    @JvmField internal var deviceIndex = -1
    @JvmField internal val scope = CoroutineScope(Dispatchers.Main)
    internal val profileListener = FotaListener(this)
    internal var cleanupCallback: ConnectionManager? = null
    internal val globalListener = CustomDataListener(this, 1)
    internal val connectionListener = ConnectionListener(this)


    /**
     * Each profile proxy is closed in its own try, so a failure on A2DP still lets the LE audio
     * proxy close, and each finally drops its reference either way.
     */
    internal fun releaseResources() {
        try {
            bluetoothAdapter?.let {
                try {
                    a2dpProxy?.also { proxy ->
                        logger?.logInfo("Plugin: Closing A2DP profile proxy")
                        it.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                    }
                } catch (e: Exception) {
                    logger?.logWarning("Plugin: Failed to close A2DP profile proxy: ${e.message}")
                } finally {
                    a2dpProxy = null
                }
                // BluetoothProfile.LE_AUDIO exists only from API 33 (TIRAMISU); on older versions
                // the reference is just cleared without closing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        renmeZoProxy?.also { proxy ->
                            logger?.logInfo("Plugin: Closing LE_AUDIO profile proxy")
                            it.closeProfileProxy(BluetoothProfile.LE_AUDIO, proxy)
                        }
                    } catch (e: Exception) {
                        logger?.logWarning("Plugin: Failed to close LE_AUDIO profile proxy: ${e.message}")
                    } finally {
                        renmeZoProxy = null
                    }
                } else {
                    renmeZoProxy = null
                }
            }
        } catch (e: Exception) {
            logger?.logInfo("Plugin: Error during SDK cleanup ${e.message}")
        } finally {
            // This runs even when the adapter is null or closing a proxy threw, so SDK teardown
            // and the cleanup callback always happen.
            cleanupSdk()
            cleanupCallback?.cleanup()
        }
    }

    /**
     * The listeners are unregistered before destroy, while the SDK instance still exists. The
     * three fields below are reset even when no SDK instance is present.
     */
    private fun cleanupSdk() {
        LorvevelSdkManager.INSTANCE?.also { sdk ->
            sdk.connector?.unregisterConnectionListener(connectionListener)
            val control: LorvevelDeviceControl? = sdk.getDeviceControl()
            control?.unregisterGlobalListener(globalListener)
            sdk.destroy()
        }
        initialized = false
        listening = false
        bluetoothAdapter = null
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is used rather than an activity, so it stays valid for the whole
        // attachment.
        context = flutterPluginBinding.applicationContext
        // Handlers are registered while api and logger are still null; both are assigned on the
        // next two lines.
        LorvevelConnectorApi.setUp(flutterPluginBinding.binaryMessenger, this)
        api = LorvevelConnectorEventSender(flutterPluginBinding.binaryMessenger)
        logger = PluginLogger(PluginConfig(flutterPluginBinding.binaryMessenger))
        logger?.logInfo("Attached to engine")
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        logger?.logInfo("Detached from engine")
        // releaseResources runs only after initialization. It logs through logger, so logger must
        // be cleared after this call, not before it.
        if (initialized) releaseResources()
        logger = null
        api = null
        // Passing null clears every handler that was set on attach.
        LorvevelConnectorApi.setUp(binding.binaryMessenger, null)
        context = null
    }
}

/*
 * Registers one BasicMessageChannel handler per Flutter API method on the given messenger, and all
 * nine channels share one codec that is built lazily. Each channel gets a PluginMethodHandler
 * bound to the plugin and a numeric index. The handler's when branches use that index to choose
 * the operation, so the order here has to stay in step with those branches. Passing a null api
 * clears the handler on every channel instead. Channel names join a fixed prefix, the method name
 * and an optional dot-separated suffix.
 */
package bluetooth.classic

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

@Suppress("UNCHECKED_CAST")
internal object BluetoothClassicApiSetup {
    /** The codec used by BluetoothClassicApi. */
    val codec: MessageCodec<Any?> by lazy {
        DeviceMessageCodec(6)
    }
    /** Sets up an instance of `BluetoothClassicApi` to handle messages through the `binaryMessenger`. */
    @Suppress("LocalVariableName")
    fun setUp(binaryMessenger: BinaryMessenger, api: BluetoothClassicPlugin?) {
        val messageChannelSuffix = ""
        // A non-empty suffix is appended after a dot, so instances with different suffixes get
        // distinct channel names.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.initPlugin$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                // Index 0 selects the initPlugin branch of PluginMethodHandler. Each following run
                // block passes the next index, matching the order of the branches in the handler's
                // when.
                channel.setMessageHandler(PluginMethodHandler(api, 0))
            } else {
                // With a null api the channel's handler is removed, so messages sent on this
                // channel are no longer answered by the plugin.
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.startEventProcessing$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 1))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.isBluetoothEnabled$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 2))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.showEnableBluetoothScreen$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 3))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.getPairedDevices$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 4))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.getLinkedDevices$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 5))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.connect$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 6))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.write$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                channel.setMessageHandler(PluginMethodHandler(api, 7))
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.disconnect$separatedMessageChannelSuffix", codec, null)
            if (api != null) {
                // Index 8 has no branch of its own in PluginMethodHandler and falls to its else
                // branch, which performs disconnect.
                channel.setMessageHandler(PluginMethodHandler(api, 8))
            } else {
                channel.setMessageHandler(null)
            }
        }
    }
}

/*
 * Registers one BasicMessageChannel per geofencing operation on the given messenger, all using one
 * shared codec, and gives each a GeofencingMessageHandler tagged with an operation index. The
 * index alone decides which branch of the handler's onMessage runs, so every channel name must
 * stay paired with its index. Passing a null plugin instead clears the handler on every one of
 * these eight names. Dart's calls therefore reach GeofencingMessageHandler through these channels,
 * and replies travel back on the same channel.
 */
package geofencing

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

/**
 * All geofencing operations:
 * - Initialize the plugin
 * - Query the geofence limits
 * - Schedule geofences
 * - Start background location scan
 * - Start the dispatching of events
 * - Stop background location scan
 * - Clean up resources
 */
object GeofencingApi {
    /** The codec used by GeofencingApi. */
    val messageCodec: MessageCodec<Any?> by lazy {
        // Built on first access and then reused by all eight channels; the same constructor
        // argument is used by the two Flutter-side API classes.
        DeviceMessageCodec(8)
    }
    /**
     * Sets up an instance of `GeofencingApi` to handle messages through the `binaryMessenger`.
     * @param binaryMessenger A binary messenger used to send and receive messages from Flutter.
     * @param api The plugin used to handle messages from Flutter, or null to remove the handlers.
     */
    fun setUp(
        binaryMessenger: BinaryMessenger,
        api: GeofencingPlugin?,
    ) {
        val messageChannelSuffix = ""
        // A non-empty suffix would be joined with a leading dot, so a suffix "x" turns a name
        // ending in initPlugin into one ending in initPlugin.x; both sides must agree on the final
        // name.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        // Each run block only scopes its channel variable; the registration made on the messenger
        // under the channel name is what stays in effect.
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.initPlugin$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 0 selects the initPlugin branch; a null api removes any handler set earlier
            // for this name.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 0) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.getMaximumNumberOfGeofences$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 1 selects the branch that answers with a fixed geofence count limit.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 1) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.getMaximumRadius$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 2 selects the branch that answers with a fixed maximum radius in meters.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 2) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.addGeofence$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 3 selects the branch that validates a geofence and stores it in the plugin's
            // in-memory map.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 3) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.startBackgroundLocationScan$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 4 selects the branch that registers the stored geofences with the platform
            // client.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 4) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.startEventProcessing$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 5 selects the branch that flushes pending events and may make this plugin the
            // active one.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 5) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.stopBackgroundLocationScan$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 6 selects the branch that clears the stored geofences and removes them from
            // the platform client.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 6) else null,
            )
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    // ktlint-disable max-line-length
                    "dev.flutter.pigeon.geofencing_platform_interface.GeofencingApi.dispose$separatedMessageChannelSuffix",
                    messageCodec,
                    null,
                )
            // Index 7 has no branch of its own in the handler; it falls into the else branch,
            // which runs dispose.
            channel.setMessageHandler(
                if (api != null) GeofencingMessageHandler(api, 7) else null,
            )
        }
    }
}

/*
 * Pushes one device-connected event for a single DeviceInfo to the Dart side, using the plugin's
 * event sender. If the plugin has no sender, nothing is sent.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel

class DeviceConnectedNotifier(
    private val plugin: LorvevelConnectorPlugin,
    private val device: DeviceInfo,
) {
    fun notifyDeviceConnected() {
        // api is null before the plugin is attached and after it is detached, so the event is
        // silently dropped then.
        val api = plugin.api ?: return
        // A suffix "a" gives a channel name ending ".onDeviceConnected.a"; an empty suffix leaves
        // the bare name.
        val messageChannelSuffix = api.messageChannelSuffix
            .let { if (it.isNotEmpty()) ".$it" else "" }

        // The device goes out as a one-element list, and the empty reply lambda ignores any
        // answer.
        BasicMessageChannel(
            api.binaryMessenger,
            "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected$messageChannelSuffix",
            LorvevelConnectorEventSender.codec,
            null
        ).send(listOf(device)) {}
    }
}

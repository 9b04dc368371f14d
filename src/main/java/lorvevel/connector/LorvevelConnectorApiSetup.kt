/*
 * Binds the host API channels. For each of twenty operations, it creates a message channel under a
 * fixed name and then either attaches a handler that calls into the plugin or clears the handler.
 * Each handler is a LorvevelPluginHandler, imported as ApiMessageHandler, that holds the plugin
 * and a number. The shared codec decodes incoming messages, and the handler uses the number to
 * pick the operation. The plugin calls setUp with itself when attached to the engine and with null
 * when detached, so the same names are first registered and later released.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import lorvevel.connector.LorvevelPluginHandler as ApiMessageHandler
import unnamed.DeviceMessageCodec

/**
 * The interface has no members of its own. It only carries the companion with the codec and setUp,
 * and the plugin implements it.
 */
interface LorvevelConnectorApi {

	companion object {
		/** The codec used by LorvevelConnectorApi. */
		val codec: MessageCodec<Any?> by lazy {
			DeviceMessageCodec(1)
		}

		/**
		 * Sets up an instance of `LorvevelConnectorApi` to handle messages through the `binaryMessenger`.
		 * Passing a null `api` removes the handlers. The second argument of each [ApiMessageHandler]
		 * selects the API method it dispatches to.
		 */
		fun setUp(binaryMessenger: BinaryMessenger, api: LorvevelConnectorPlugin?) {
			// channelName starts empty, so the check below never adds a dot. Every channel is
			// registered under its bare name, such as "...LorvevelConnectorApi.connect" with
			// nothing after it, and the Dart side must send to exactly these names.
			var channelName: String = ""
			if (channelName.isNotEmpty()) {
				channelName = ".$channelName"
			}
			// Each run block keeps its own local channel. Numbers 0 to 19 are each used exactly
			// once across the twenty blocks, so changing one name or one number changes which
			// operation that channel reaches.
			run {
				// initPlugin takes number 10, not 0. The numbers do not follow the order of the
				// blocks, so check the handler's mapping before you add, remove or reorder one.
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.initPlugin$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 10))
				} else {
					// Clearing the handler stops messages on this name from reaching the plugin;
					// this is the path taken when setUp is called with null on detach.
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.setSdkLoggerEnabled$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 2))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getLinkedDevices$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 3))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getDeviceInfo$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 4))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.disconnect$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 5))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.connect$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 6))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getPrimarySide$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 7))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getBatteryStatus$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 8))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.write$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 9))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				// startFota takes 11 because 10 is already used by initPlugin.
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.startFota$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 11))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.stopDataTransfer$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 12))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.applyNewFirmware$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 13))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getEQSettings$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 14))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.setEQSetting$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 15))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.setDeviceName$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 16))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.setAutoPowerOffStatus$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 17))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getAutoPowerOffStatus$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 18))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getAutoPlayPauseStatus$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 19))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.setAutoPlayPauseStatus$channelName", codec, null)
				if (api != null) {
					// setAutoPlayPauseStatus and getCurrentDevice are registered last but take the
					// lowest numbers, 0 and 1.
					channel.setMessageHandler(ApiMessageHandler(api, 0))
				} else {
					channel.setMessageHandler(null)
				}
			}
			run {
				val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.getCurrentDevice$channelName", codec, null)
				if (api != null) {
					channel.setMessageHandler(ApiMessageHandler(api, 1))
				} else {
					channel.setMessageHandler(null)
				}
			}
		}
	}
}

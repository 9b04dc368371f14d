/*
 * Answers Flutter API calls on the Android side, using the index fixed at registration to choose
 * the operation. Every branch reads shared state from the plugin (context, logger, adapter, worker
 * handler, connection map) and checks it for null first. It then replies through a ReplyCallback
 * with either a value or a BluetoothException that carries an ErrorCode code and the method name.
 * Call order matters: index 0 stores the adapter, service UUID and worker handler. Until it has
 * run, branches that need the adapter reply with INTERNAL_ERROR. Connecting runs on the IO thread,
 * while write hands its data to the connection's writer thread under that thread's lock.
 */
package bluetooth.classic

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import androidx.core.content.ContextCompat
import callbacks.ReplyCallback
import io.flutter.plugin.common.BasicMessageChannel
import app.media.io.DispatchTask
import java.util.UUID

@Suppress("UNCHECKED_CAST", "Deprecation")
internal class PluginMethodHandler(
	private val plugin: BluetoothClassicPlugin,
	private val index: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
	/**
	 * Branches that take arguments read them by position from the message list, and the casts
	 * throw if the message has a different shape.
	 */
	override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
		when (index) {
			0 -> {
				val message = message as List<*>
				val config: BluetoothClassicSocketConfig = message[0] as BluetoothClassicSocketConfig
				val reply = ReplyCallback(reply, 11)
				val context: Context? = plugin.context
				val logger: DelegatingHandler? = plugin.logger
				// Without both context and logger the call fails with INTERNAL_ERROR and no plugin
				// state is touched.
				if (context != null && logger != null) {
					// An already active plugin means init is running again, so every existing
					// connection is dropped before state is rebuilt.
					if (plugin.isActive) {
						logger.logWarning("Plugin is already initialized. Possible hot restart detected. Reinitializing...")
						plugin.disconnectAll()
					}
					try {
						// requireNotNull throws IllegalArgumentException, as UUID.fromString does
						// for a malformed string. A null UUID and a malformed one therefore both
						// end in INVALID_SERVICE_UUID. Because both throw before the assignment,
						// the previous uuid is kept.
						plugin.uuid = requireNotNull(config.serviceUuid) { "Service UUID is null" }.let(UUID::fromString)
					} catch (_: IllegalArgumentException) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.INVALID_SERVICE_UUID.code, "Invalid service UUID", "initPlugin")))
						return
					}
					val bluetoothManager: BluetoothManager =
						context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
					val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
					plugin.bluetoothAdapter = bluetoothAdapter
					// Proxies are requested only while listening is false. Since listening is set
					// to true below and never reset here, a later init does not request them
					// again.
					if (!plugin.listening) {
						val profiles: MutableList<Int> = mutableListOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)
						// LE Audio support is checked only on API 33 and up. When it is supported,
						// useRenmeZo is set and the loop requests three proxies instead of two.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
							val status: Int = bluetoothAdapter.isLeAudioSupported()
							if (status == BluetoothStatusCodes.FEATURE_SUPPORTED) {
								plugin.useRenmeZo = true
								profiles.add(BluetoothProfile.LE_AUDIO)
							}
						}
						// Any profile proxy that cannot be requested fails the whole initialization
						for (profile in profiles) {
							logger.logInfo("Getting profile proxy for profile $profile...")
							val result: Boolean = bluetoothAdapter.getProfileProxy(context, plugin.profileListener, profile)
							// Returning here skips the rest of setup, so listening, workerHandler
							// and isActive keep their old values even though uuid and
							// bluetoothAdapter were already replaced.
							if (!result) {
								reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "initPlugin")))
								return
							}
						}
					}
					plugin.listening = true
					// Each successful init starts a new HandlerThread. Its looper backs
					// workerHandler, which the connect branch posts to.
					val handlerThread = HandlerThread("Bluetooth Classic IO")
					handlerThread.start()
					plugin.workerHandler = Handler(handlerThread.looper)
					plugin.handlerThread = handlerThread
					plugin.isActive = true
					reply.invoke(Result.success(InitResult(BluetoothClassicConnectionType.RFCOMM)))
				} else {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "initPlugin")))
				}
			}
			1 -> {
				val reply = ReplyCallback(reply, 13)
				val context: Context? = plugin.context
				val logger: DelegatingHandler? = plugin.logger
				if (context != null && logger != null) {
					logger.logDebug("Starting dispatching of events...")

					val profileFilter = IntentFilter().apply {
						addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
						addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
						// The LE Audio action is registered by its string, alongside the two
						// profile constants, on every API level.
						addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED")
					}
					context.registerReceiver(plugin.profileReceiver, profileFilter)

					val stateFilter = IntentFilter().apply {
						addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
					}
					context.registerReceiver(plugin.stateReceiver, stateFilter)
					// Set only after both receivers are registered. Without context or logger
					// nothing is registered and the flag is left unchanged.
					plugin.receiversRegistered = true
					reply.invoke(Result.success(Unit))
				} else {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "startEventProcessing")))
				}
			}
			2 -> {
				val reply = ReplyCallback(reply, 16)
				val bluetoothAdapter: BluetoothAdapter? = plugin.bluetoothAdapter
				// The adapter is stored by initPlugin, so calling this earlier yields
				// INTERNAL_ERROR instead of a boolean.
				if (bluetoothAdapter == null) {
					reply.invoke(
						Result.failure(
							BluetoothException(
								ErrorCode.INTERNAL_ERROR.code,
								"Internal error",
								"isBluetoothEnabled",
							),
						),
					)
				} else {
					reply.invoke(Result.success(bluetoothAdapter.isEnabled))
				}
			}
			3 -> {
				val reply = ReplyCallback(reply, 15)
				val activity: Activity? = plugin.activityBinding
				if (activity == null) {
					reply.invoke(
						Result.failure(
							BluetoothException(
								ErrorCode.INTERNAL_ERROR.code,
								"Internal error",
								"showEnableBluetoothScreen",
							),
						),
					)
				} else {
					// On API 31 and up, BLUETOOTH_CONNECT must be granted, and -1 is
					// PackageManager.PERMISSION_DENIED. Older versions skip this check.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
						ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == -1
					) {
						reply.invoke(
							Result.failure(
								BluetoothException(
									ErrorCode.PERMISSION_DENIED.code,
									"Permission denied",
									"showEnableBluetoothScreen",
								),
							),
						)
					} else {
						val enableBt: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
						// The reply succeeds as soon as the system dialog is launched with request
						// code 0, so success does not mean the user turned Bluetooth on.
						activity.startActivityForResult(enableBt, 0)
						reply.invoke(Result.success(Unit))
					}
				}
			}
			4 -> {
				val reply = ReplyCallback(reply, 14)
				val context: Context? = plugin.context
				val bluetoothAdapter: BluetoothAdapter? = plugin.bluetoothAdapter
				if (context == null || bluetoothAdapter == null) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getPairedDevices")))
				} else {
					// Checks run in a fixed order: missing state, then permission, then whether
					// the adapter is enabled. The first failing check decides the error.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
						ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == -1
					) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.PERMISSION_DENIED.code, "Permission denied", "getPairedDevices")))
					} else if (!bluetoothAdapter.isEnabled) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code, "Bluetooth is not available", "getPairedDevices")))
					} else {
						val devices: Set<BluetoothDevice> = bluetoothAdapter.bondedDevices
						// Each bonded device becomes a DeviceInfo with its address, its name or an
						// empty string, two null fields, and its service UUIDs as strings or an
						// empty list when unknown. With no bonded devices the reply is an empty
						// list.
						val deviceInfos: List<Any> = devices.map { device ->
							DeviceInfo(
								device.address,
								device.name ?: "",
								null,
								null,
								device.uuids?.map { it.toString() } ?: emptyList(),
							)
						}
						reply.invoke(Result.success(deviceInfos))
					}
				}
			}
			5 -> {
				val reply: ReplyCallback = ReplyCallback(reply, 9)
				val context: Context? = plugin.context
				if (context == null) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "getLinkedDevices")))
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
						ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == -1
					) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.PERMISSION_DENIED.code, "Permission denied", "getLinkedDevices")))
					} else {
						// This branch never invokes the reply itself. It hands the reply to
						// getLinkedDevices together with the value 3000L.
						BluetoothClassicPlugin.getLinkedDevices(plugin, reply, 3000L)
					}
				}
			}
			6 -> {
				val message = message as List<*>
				val deviceId: String = message[0] as String
				val reply: ReplyCallback = ReplyCallback(reply, 17)
				val context: Context? = plugin.context
				val logger: DelegatingHandler? = plugin.logger
				val eventSender: BluetoothEventsApi? = plugin.eventSender
				val serviceUUID: UUID? = plugin.uuid
				val bluetoothAdapter: BluetoothAdapter? = plugin.bluetoothAdapter
				val workerHandler: Handler? = plugin.workerHandler
				// All six values must be present. For example, a missing workerHandler before
				// initPlugin gives INTERNAL_ERROR.
				if (context == null || logger == null || eventSender == null || serviceUUID == null || bluetoothAdapter == null || workerHandler == null) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "connect")))
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S &&
						ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == -1
					) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.PERMISSION_DENIED.code, "Permission denied", "connect")))
					} else if (!bluetoothAdapter.isEnabled) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code, "Bluetooth is not available", "connect")))
					} else if (deviceId in plugin.connections) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.DEVICE_IS_ALREADY_CONNECTED.code, "Device is already connected", "connect")))
					} else {
						// On this path the reply is not invoked here. It travels with the
						// DispatchTask posted below, since opening the connection runs on the IO
						// thread.
						logger.logInfo("Connecting to device $deviceId...")
						val device: BluetoothDevice
						try {
							// getRemoteDevice throws IllegalArgumentException when the string is
							// not a valid Bluetooth hardware address, and the early return keeps
							// that from reaching the worker.
							device = bluetoothAdapter.getRemoteDevice(deviceId)
						} catch (_: IllegalArgumentException) {
							reply.invoke(Result.failure(BluetoothException(ErrorCode.INVALID_DEVICE_ID.code, "Invalid device ID", "connect")))
							return
						}
						// The connection itself is opened on the IO thread
						workerHandler.post(DispatchTask(plugin, deviceId, device, reply, eventSender, 4))
					}
				}
			}
			7 -> {
				val plugin: BluetoothClassicPlugin = plugin
				val message = message as List<*>
				val data: ByteArray = message[0] as ByteArray
				val deviceId: String = message[1] as String
				val reply: ReplyCallback = ReplyCallback(reply, 10)
				val logger: DelegatingHandler? = plugin.logger
				val bluetoothAdapter: BluetoothAdapter? = plugin.bluetoothAdapter
				if (logger == null || bluetoothAdapter == null) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "write")))
				} else {
					if (!bluetoothAdapter.isEnabled) {
						reply.invoke(Result.failure(BluetoothException(ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code, "Bluetooth is not available", "write")))
					} else {
						// Only IDs present in connections can be written to, and any other ID gets
						// DEVICE_IS_NOT_CONNECTED.
						val connection: RfcommConnection? = plugin.connections[deviceId]
						if (connection == null) {
							reply.invoke(Result.failure(BluetoothException(ErrorCode.DEVICE_IS_NOT_CONNECTED.code, "Device is not connected", "write")))
						} else {
							// Hand the data over to the writer thread and wake it up
							with(connection.writer) {
								// Holding the writer's lock keeps the handoff of pendingData
								// consistent with the writer thread, and notify wakes a writer
								// waiting on that lock. A buffer that is still pending is
								// overwritten, not queued.
								synchronized(lock) {
									if (pendingData != null) {
										// Inside with, this is the writer, so this.plugin and
										// address are the writer's own properties rather than the
										// handler's plugin.
										this.plugin.logger?.logWarning("Write request is already pending for device $address")
									}
									pendingData = data
									lock.notify()
								}
							}
							// Success means only that the bytes were handed to the writer thread,
							// not that they reached the device.
							reply.invoke(Result.success(Unit))
						}
					}
				}
			}
			else -> {
				// Every index not matched above is treated as disconnect, and setUp passes only
				// index 8 here.
				val message = message as List<*>
				val deviceId: String = message[0] as String
				val reply: ReplyCallback = ReplyCallback(reply, 12)
				val bluetoothAdapter: BluetoothAdapter? = plugin.bluetoothAdapter
				if (bluetoothAdapter == null) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.INTERNAL_ERROR.code, "Internal error", "disconnect")))
				} else if (!bluetoothAdapter.isEnabled) {
					reply.invoke(Result.failure(BluetoothException(ErrorCode.BLUETOOTH_IS_NOT_AVAILABLE.code, "Bluetooth is not available", "disconnect")))
				} else {
					try {
						// disconnectDevice reports failure by throwing BluetoothException, which
						// is passed back unchanged. Other exception types are not caught here.
						plugin.disconnectDevice(deviceId)
					} catch (e: BluetoothException) {
						reply.invoke(Result.failure(e))
						return
					}
					reply.invoke(Result.success(Unit))
				}
			}
		}
	}
}

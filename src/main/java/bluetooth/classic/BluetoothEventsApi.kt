/*
 * Sends plugin events from Kotlin to Flutter: Bluetooth on/off changes and removed device links.
 * Each call builds a channel from the event name plus an optional dot-separated suffix, sends the
 * arguments as a one-element list, and turns the reply into a Result for the callback. Both
 * methods share the reply handling and a lazily built codec.
 */
package bluetooth.classic

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class BluetoothEventsApi (val binaryMessenger: BinaryMessenger, val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by BluetoothClassicApiEvents. */
    val codec: MessageCodec<Any?> by lazy {
      DeviceMessageCodec(6)
    }
  }
  fun sendBluetoothStateChanged(callback: (Result<Unit>) -> Unit, enabledArg: Boolean)
  {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onBluetoothStateChanged$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec, null)
    channel.send(listOf(enabledArg)) {
      if (it is List<*>) {
        // A reply list with more than one element is read as an error of code, message and
        // optional details, which becomes a BluetoothException. A shorter list means success. Any
        // non-list reply, null included, is reported through createConnectionError with this
        // channel name.
        if (it.size > 1) {
          callback(Result.failure(BluetoothException(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(createConnectionError(channelName)));
      } 
    }
  }
  fun sendDeviceLinkRemoved(deviceIdArg: String, callback: (Result<Unit>) -> Any?)
  {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDeviceLinkRemoved$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec, null)
    channel.send(listOf(deviceIdArg)) {
      // Same reply handling as sendBluetoothStateChanged. The callback's return value is ignored.
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(BluetoothException(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(createConnectionError(channelName)));
      } 
    }
  }
}

package bluetooth.classic

import channels.BasicMessageChannel
import messaging.BinaryMessenger
import messaging.MessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
internal class BluetoothEventsApi (private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  /**
   * The codec is built lazily on first access and shared by every event sent from this class.
   */
  companion object {
    /** The codec used by BluetoothClassicApiEvents. */
    val codec: MessageCodec by lazy {
      BluetoothClassicDartPigeonCodec()
    }
  }
  fun onBluetoothStateChanged(callback: (Result<Unit>) -> Unit, enabledArg: Boolean)
  {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onBluetoothStateChanged$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec, null)
    // A reply list with more than one element carries an error as code, message and details. Any
    // other list counts as success.
    channel.send(listOf(enabledArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(PigeonError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list, such as null, is reported as a connection error naming
        // channelName.
        callback(Result.failure(createConnectionError(channelName)));
      } 
    }
  }
  /**
   * Replies are handled the same way as in onBluetoothStateChanged.
   */
  fun onDeviceLinkRemoved(deviceIdArg: String, callback: (Result<Unit>) -> Unit)
  {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.onDeviceLinkRemoved$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec, null)
    channel.send(listOf(deviceIdArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(PigeonError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(createConnectionError(channelName)));
      } 
    }
  }
}

package bluetooth.classic

import messaging.BinaryMessenger
import messaging.MessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
@Suppress("UNCHECKED_CAST")
internal class PluginEventsApi (private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  /**
   * Only the codec is defined here, built lazily on first access and kept apart from the other
   * APIs' codecs.
   */
  companion object {
    /** The codec used by PluginEventsApi. */
    val codec: MessageCodec by lazy {
      BluetoothClassicDartPigeonCodec()
    }
  }
}

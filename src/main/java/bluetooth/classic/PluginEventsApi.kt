package bluetooth.classic

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
@Suppress("UNCHECKED_CAST")
class PluginEventsApi (val messenger: BinaryMessenger, val messageChannelSuffix: String = "") {
  /**
   * Only the codec is defined here, built lazily on first access and kept apart from the other
   * APIs' codecs.
   */
  companion object {
    /** The codec used by PluginEventsApi. */
    val codec: MessageCodec<Any?> by lazy {
      DeviceMessageCodec(6)
    }
  }
}

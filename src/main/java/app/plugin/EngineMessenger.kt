package app.plugin

import io.flutter.plugin.common.BinaryMessenger
import unnamed.DeviceMessageCodec

/** Data helper class used to access a configured plugin instance's messenger from Pigeon commands. */
class EngineMessenger(val binaryMessenger: BinaryMessenger) {
  val channelPrefix: String = ""

  companion object {
    /**
     * This lazy codec is separate from SoundPersonalizationApiSetup.codec, not the same instance.
     */
    val instance = lazy { DeviceMessageCodec(0) }
  }
}

package app.plugin

import L8.f_2

/** Data helper class used to access a configured plugin instance's messenger from Pigeon commands. */
class EngineMessenger(val binaryMessenger: f_2) {
  val channelPrefix: String = ""

  companion object {
    /**
     * This lazy codec is separate from SoundPersonalizationApiSetup.codec, not the same instance.
     */
    val instance = lazy { SoundPersonalizationCodec() }
  }
}

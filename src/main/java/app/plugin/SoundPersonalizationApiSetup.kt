package app.plugin

import L8.f_2
import L8.n_2
import g6.r_2

/**
 * Binds every SoundPersonalizationApi method to its own channel. Calling setUp again with a null
 * api passes null in place of each handler, which is how onDetachedFromEngine tears down.
 */
object SoundPersonalizationApiSetup {
  /**
   * Created once on first use and shared by every channel registered below.
   */
  val codec: n_2<Any?> by lazy { SoundPersonalizationCodec() }

  /**
   * Sets up an instance of `SoundPersonalizationApi` to handle messages through the `binaryMessenger`.
   */
  fun setUp(
    binaryMessenger: f_2,
    api: SoundPersonalizationPlugin?,
  ) {
    // This is always empty, so channelSuffix is empty too and each channel name ends with the bare
    // method name.
    val messageChannelSuffix = ""
    val channelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    run  {
      // Messages are routed by exact channel name, so renaming a method here without changing the
      // Dart side breaks that call.
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.initPlugin$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // The number given to PluginMessageHandler is not the channel's position in this list:
        // initPlugin uses 7, prepareMusicFit 14 and setFaderPositions 0. Keep each number with its
        // channel when moving blocks.
        channel.N(PluginMessageHandler(api, 7))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareMusicFit$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 14))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setExperimentStep$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 15))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setFaderPositions$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 0))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getTransitionTime$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 1))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareSurfaceFit$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 2))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareSurfaceFitWithHearingTestResult$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 3))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.isCompressorMapReady$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 4))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getCompressorSettings$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 5))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getFittedPositionX$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 6))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getFittedPositionY$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // This channel uses 8, not 7, because 7 already belongs to initPlugin.
        channel.N(PluginMessageHandler(api, 8))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setPresetPositionX$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 9))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setPresetPositionY$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 10))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.startPlaying$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 11))
      } else {
        channel.N(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.stopPlaying$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 12))
      } else {
        channel.N(null)
      }
    }
    run  {
      // The numbers 0 through 15 are each used exactly once across the sixteen channels.
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.finish$channelSuffix"
      val channel = r_2(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.N(PluginMessageHandler(api, 13))
      } else {
        channel.N(null)
      }
    }
  }
}

/*
 * Binds the sixteen SoundPersonalizationApi channel names on a binary messenger to handlers, or
 * unbinds them. setUp builds one BasicMessageChannel per name, and every channel shares one codec.
 * With a non-null api it installs a PluginMessageHandler that pairs the api with a number from 0
 * to 15, each number used once. With a null api it clears the handler on each of those channels.
 * The plugin calls it with itself when attached to the engine and with null when detached, so both
 * calls must use the same names.
 */
package app.plugin

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

object SoundPersonalizationApiSetup {
  /**
   * Built on first use and then shared by every channel this object creates, so the binding pass
   * and the clearing pass use the same codec instance.
   */
  val codec: MessageCodec<Any?> by lazy { DeviceMessageCodec(0) }

  /**
   * Sets up an instance of `SoundPersonalizationApi` to handle messages through the `binaryMessenger`.
   */
  fun setUp(
    binaryMessenger: BinaryMessenger,
    api: SoundPersonalizationPlugin?,
  ) {
    // The suffix is fixed here. An empty suffix adds nothing to the channel names, while a value
    // such as "a" would make channelSuffix ".a" and turn the name ending in initPlugin into one
    // ending in initPlugin.a.
    val messageChannelSuffix = ""
    val channelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    // Each run block repeats the same steps for one method name: build the channel with the shared
    // codec and no task queue, then set or clear its handler.
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.initPlugin$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      // Setting a handler replaces any earlier one on the same name, so calling setUp twice with
      // an api leaves only the handlers from the latest call.
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 7))
      } else {
        // Passing null removes whatever handler an earlier setUp call registered for this name.
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareMusicFit$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // The numbers don't follow the order of the blocks: prepareMusicFit gets 14 and
        // setExperimentStep gets 15, although both come near the top.
        channel.setMessageHandler(PluginMessageHandler(api, 14))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setExperimentStep$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 15))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setFaderPositions$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // From setFaderPositions on, the numbers rise by one per block, from 0 here up to 13 for
        // finish, skipping 7.
        channel.setMessageHandler(PluginMessageHandler(api, 0))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getTransitionTime$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 1))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareSurfaceFit$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 2))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.prepareSurfaceFitWithHearingTestResult$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 3))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.isCompressorMapReady$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 4))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getCompressorSettings$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 5))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getFittedPositionX$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // getFittedPositionX takes 6, and the next block skips ahead to 8 because initPlugin
        // already holds 7.
        channel.setMessageHandler(PluginMessageHandler(api, 6))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.getFittedPositionY$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // getFittedPositionY gets 8, and the numbering continues by one per block from here.
        channel.setMessageHandler(PluginMessageHandler(api, 8))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setPresetPositionX$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 9))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.setPresetPositionY$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 10))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.startPlaying$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // startPlaying and stopPlaying take neighbouring numbers, 11 and 12.
        channel.setMessageHandler(PluginMessageHandler(api, 11))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.stopPlaying$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        channel.setMessageHandler(PluginMessageHandler(api, 12))
      } else {
        channel.setMessageHandler(null)
      }
    }
    run  {
      val channelName = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.finish$channelSuffix"
      val channel = BasicMessageChannel(binaryMessenger, channelName, codec, null)
      if (api != null) {
        // finish is the last name bound. A handler left set on any of these names keeps a
        // reference to api until setUp runs again with null.
        channel.setMessageHandler(PluginMessageHandler(api, 13))
      } else {
        channel.setMessageHandler(null)
      }
    }
  }
}

/*
 * Installs or removes the Flutter message handlers for the three host calls, one
 * BasicMessageChannel per call. Each handler ignores the incoming message, calls the matching api
 * method and replies with a one-element list holding the result, or with the list
 * ErrorLogger.wrapError builds from any Throwable, so every request gets a reply. Passing a null
 * api clears all three handlers, which onDetachedFromEngine relies on.
 */
package dolby.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import unnamed.DeviceMessageCodec

object HostApi {
    /**
     * Created on first use and shared by every channel set up here; it is a separate instance from
     * ChannelHolder.messageCodec.
     */
    private val codec: MessageCodec<Any?> by lazy {
        DeviceMessageCodec(7)
    }

    fun setUp(binaryMessenger: BinaryMessenger, api: DolbyCheckerApi?) {
        val channelSuffix = ""
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger, "dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerHostApi.isDolbyAtmosCapable$channelSuffix", codec)
            if (api != null) {
                channel.setMessageHandler { message, reply ->
                    val wrapped: List<Any?> = try {
                        listOf(api.isDolbyAtmosCapable())
                    } catch (exception: Throwable) {
                        // Catching Throwable rather than Exception sends errors back to Flutter
                        // instead of letting them escape the handler.
                        ErrorLogger.wrapError(exception)
                    }
                    reply.reply(wrapped)
                }
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger, "dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerHostApi.getDolbyAtmosState$channelSuffix", codec)
            if (api != null) {
                channel.setMessageHandler { message, reply ->
                    val wrapped: List<Any?> = try {
                        listOf(api.getDolbyAtmosState())
                    } catch (exception: Throwable) {
                        ErrorLogger.wrapError(exception)
                    }
                    reply.reply(wrapped)
                }
            } else {
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel =
                BasicMessageChannel<Any?>(
                    binaryMessenger, "dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerHostApi.getAudioReport$channelSuffix", codec)
            if (api != null) {
                channel.setMessageHandler { message, reply ->
                    val wrapped: List<Any?> = try {
                        listOf(api.getAudioReport())
                    } catch (exception: Throwable) {
                        ErrorLogger.wrapError(exception)
                    }
                    reply.reply(wrapped)
                }
            } else {
                channel.setMessageHandler(null)
            }
        }
    }
}

/*
 * Sends one info message as a single-element list over a BasicMessageChannel to the Flutter side,
 * using the logger's api messenger and the shared codec.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel

internal fun emitInfo(
  logger: PluginLogger,
  messageArg: String
) {
  val api = logger.api
  val callback: (Result<Unit>) -> Unit = {}
  // A dot is inserted only when the suffix is non-empty: suffix x gives a name ending in info.x.
  val separatedMessageChannelSuffix = if (api.messageChannelSuffix.length > 0) ".".plus(api.messageChannelSuffix) else ""
  val channelName = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelPluginLogger.info" + separatedMessageChannelSuffix
  val channel = BasicMessageChannel<Any?>(api.binaryMessenger, channelName, PluginConfig.codec)
  // A reply list longer than one is read as code, message and details, any other list means
  // success, and a non-list reply means channel-error.
  channel.send(listOf(messageArg)) { reply ->
    if (reply is List<*> && reply.size > 1) {
      callback(Result.failure(PluginException(reply[0] as String, reply[1] as String?, reply[2] as String?)))
    } else if (reply is List<*>) {
      callback(Result.success(Unit))
    } else {
      callback(Result.failure(PluginException("channel-error", "No reply on channel: $channelName", null)))
    }
  }
}

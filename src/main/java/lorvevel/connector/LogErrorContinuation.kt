/*
 * Sends one error message as a single-element list to the Flutter side over a BasicMessageChannel
 * that uses the logger's api messenger and the shared codec.
 */
package lorvevel.connector

import io.flutter.plugin.common.BasicMessageChannel

internal fun emitError(
  logger: PluginLogger,
  messageArg: String
) {
  val api = logger.api
  val callback: (Result<Unit>) -> Unit = {}
  // An empty suffix leaves the base name; suffix x makes it end in error.x.
  val separatedMessageChannelSuffix = if (api.messageChannelSuffix.length > 0) ".".plus(api.messageChannelSuffix) else ""
  val channelName = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelPluginLogger.error" + separatedMessageChannelSuffix
  val channel = BasicMessageChannel<Any?>(api.binaryMessenger, channelName, PluginConfig.codec)
  // A reply list longer than one is read as an error triple, any other list as success, and a
  // non-list reply as channel-error.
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

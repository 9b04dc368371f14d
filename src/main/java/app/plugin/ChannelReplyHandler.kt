/*
 * Converts a reply received on channelName into a Result for the sender's callback. A list of two
 * or more items becomes a failure built from its first three items. A shorter list becomes a
 * success, and any other reply becomes a channel error.
 */
package app.plugin

import io.flutter.plugin.common.BasicMessageChannel

class ChannelReplyHandler(messenger: Any?, val channelName: String, val index: Int) : BasicMessageChannel.Reply<Any?> {
  // The sender's callback: each reply's result is handed to it.
  @Suppress("UNCHECKED_CAST")
  private val callback = messenger as? (Result<Unit>) -> Unit

  override fun reply(reply: Any?) {
    if (reply is List<*>) {
      if (reply.size > 1) {
        val code: String = reply[0] as String
        val message: String = reply[1] as String
        val stacktrace: String? = reply[2] as String?
        val error = PlatformError(code, message, stacktrace)
        callback?.invoke(Result.failure<Unit>(error))
      } else {
        callback?.invoke(Result.success(Unit))
      }
    } else {
      val error = PlatformError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
      callback?.invoke(Result.failure<Unit>(error))
    }
  }
}

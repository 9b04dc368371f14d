// Stand-in for webview_flutter_android's pigeon reply handling of a Flutter API call (renamed
// webview.ReplyHandler), kind naming the call: Dart's reply [] is success, [code, message, details] an error,
// and no reply a channel error for that call's channel.
package webview

import errors.ErrorFactory
import io.flutter.plugin.common.BasicMessageChannel

class ReplyHandler(private val callback: (Any?) -> Any?, private val kind: Int) : BasicMessageChannel.Reply<Any?> {
    private val channelName: String
        get() = "dev.flutter.pigeon.webview_flutter_android.WebViewClient." + when (kind) {
            17 -> "onReceivedLoginRequest"
            19 -> "onReceivedClientCertRequest"
            20 -> "requestLoading"
            24 -> "onReceivedHttpAuthRequest"
            else -> throw IllegalArgumentException("reply kind $kind")
        }

    override fun reply(reply: Any?) {
        if (reply is List<*>) {
            if (reply.size > 1) {
                callback(Result.failure<Unit>(ErrorFactory.create(reply[0] as String, reply[1] as String?, reply[2])))
            } else {
                callback(Result.success(Unit))
            }
        } else {
            callback(Result.failure<Unit>(ErrorFactory.create("channel-error", "Unable to establish connection on channel: '$channelName'.", "")))
        }
    }
}

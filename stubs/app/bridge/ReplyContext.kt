// Stand-in for the webview_flutter_android pigeon_newInstance call state (renamed app.bridge.ReplyContext)
// that CallbackDispatcher's reply reads: the caller's callback, told when Dart's answer is a failure.
package app.bridge

class ReplyContext(@JvmField val callback: (Result<Unit>) -> Unit)

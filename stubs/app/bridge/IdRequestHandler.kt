// Stand-in for webview_flutter_android's pigeon instance manager as CallbackDispatcher kind 0 uses it
// (renamed app.bridge.IdRequestHandler): adds an instance that Dart created, under Dart's identifier.
// webview.InstanceRegistry is the instance manager that implements it.
package app.bridge

interface IdRequestHandler {
    fun handle(identifier: Long, instance: Any)
}

// Stand-in for a webview_flutter_android pigeon ProxyApi (renamed app.bridge.HostApiHandler) whose Dart-side
// constructor CallbackDispatcher kind 0 answers: its registrar holds the instance manager (`api`), which
// takes the native instance that the constructor makes under the identifier Dart chose.
package app.bridge

class HostApiHandler(@JvmField val registrar: Registrar) {
    class Registrar(@JvmField val api: Any)
}

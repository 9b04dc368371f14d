// Stand-in for the native object that a webview_flutter_android ProxyApi's default constructor makes
// (renamed app.bridge.HandlerCallback): it calls Dart back through the API (`handler`) that made it.
package app.bridge

class HandlerCallback(@JvmField val handler: HostApiHandler)

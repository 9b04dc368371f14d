// Stand-in for webview_flutter_android's pigeon error (AndroidWebKitError, renamed app.bridge.DeviceInfo): an
// error with a code, a message and details, as Dart sends it back as [code, message, details].
package app.bridge

class DeviceInfo(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

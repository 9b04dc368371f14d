// Stand-in for webview_flutter_android's pigeon error factory (renamed errors.ErrorFactory): it makes the
// plugin's error (app.bridge.DeviceInfo).
package errors

import app.bridge.DeviceInfo

object ErrorFactory {
    @JvmStatic
    fun create(code: String, message: String?, details: Any?) = DeviceInfo(code, message, details)
}

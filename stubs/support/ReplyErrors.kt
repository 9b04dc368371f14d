// Stand-in for webview_flutter_android's pigeon reply errors (renamed support.ReplyErrors): a failed answer
// of Dart to a pigeon_newInstance call of the named API is handed to the caller's callback as the plugin's
// error (app.bridge.DeviceInfo).
package support

import app.bridge.DeviceInfo

object ReplyErrors {
    @JvmStatic
    fun reportError(error: DeviceInfo, apiName: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(error))
    }

    @JvmStatic
    fun reportChannelError(code: String, message: String, details: String, apiName: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(DeviceInfo(code, message, details)))
    }
}

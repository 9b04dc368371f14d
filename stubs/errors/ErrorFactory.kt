// Stand-in for webview_flutter_android's pigeon error (AndroidWebKitError) factory (renamed errors.ErrorFactory).
package errors

class AndroidWebKitError(val code: String, override val message: String?, val details: Any?) : Throwable()

object ErrorFactory {
    @JvmStatic
    fun create(code: String, message: String?, details: Any?) = AndroidWebKitError(code, message, details)
}

// Stand-in for webview_flutter_android's ResultCompat (obfuscated Y8.O_2): a Kotlin Result in a form Java
// callers can read, handed to a callback by TargetedFunction 5.
package Y8

class O_2<T>(result: Result<T>) {
    private val value: T? = result.getOrNull()
    private val exception: Throwable? = result.exceptionOrNull()

    @JvmField val isSuccess = result.isSuccess
    @JvmField val isFailure = result.isFailure

    fun getOrNull(): T? = value

    fun exceptionOrNull(): Throwable? = exception
}

package lorvevel.connector

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Answers one LorvevelConnectorApi call with a Result: a success is sent to Dart as a one-element
 * list holding the value (null for a method that returns nothing), a failure as the pigeon error
 * list of code, message and details. [method] is the index of the API method the reply belongs to.
 */
class ResultCallback(
    private val reply: BasicMessageChannel.Reply<Any?>,
    private val method: Int,
) : (Any?) -> Unit {
    /**
     * Java callers pass the Result's unboxed form (the value itself, or the failure made by
     * kotlin.ResultKt.createFailure); a Result passed as a plain object is taken as it is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) =
        invoke(if (result is Result<*>) result as Result<Any?> else Result.success(result))

    @JvmName("invokeResult")
    operator fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        if (error != null) {
            reply.reply(wrapError(error))
        } else {
            val value = result.getOrNull()
            reply.reply(listOf(if (value is Unit) null else value))
        }
    }

    private fun wrapError(exception: Throwable): List<Any?> =
        if (exception is PluginException) {
            listOf(exception.code, exception.message, exception.operation)
        } else {
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
            )
        }

    companion object {
        /** The failure of a Result that Kotlin code handed to Java as an object, or null. */
        @JvmStatic
        fun exceptionOf(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
    }
}

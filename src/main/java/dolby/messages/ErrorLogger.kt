package dolby.messages

import android.util.Log

/**
 * Turns an exception thrown by a host call into pigeon's error reply: a three-element list of code,
 * message and details, where a success reply is a one-element list.
 */
object ErrorLogger {
    fun wrapError(exception: Throwable): List<Any?> {
        return listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
        )
    }
}

package callbacks

import bluetooth.classic.BluetoothException
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Turns a host API call's Result into its pigeon reply: a success is sent as the one-element list
 * [value] (Unit as [null]), a failure as [code, message, details]. kind tells its creators apart.
 */
class ReplyCallback(private val reply: BasicMessageChannel.Reply<Any?>, private val kind: Int) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val error = result.exceptionOrNull()
        if (error == null) {
            val value = result.getOrNull()
            reply.reply(listOf(if (value == Unit) null else value))
        } else if (error is BluetoothException) {
            reply.reply(listOf(error.code, error.message, error.operation))
        } else {
            reply.reply(listOf(error.javaClass.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(error)))
        }
    }
}

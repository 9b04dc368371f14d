/*
 * Throwable carrying an error code, a message and the failing operation's name.
 */
package lorvevel.connector

class PluginException(val code: String, override val message: String?, val operation: String?) : Throwable()

/*
 * Carries an error code, message and optional details from a channel reply.
 */
package app.plugin

class PlatformError(val code : String, override val message : String?, val details : String?) : Throwable()

package dolby

/**
 * Error of the Dolby checker's pigeon channels: the code, message and details of an error reply.
 */
class DolbyMessageError(val code: String, override val message: String?, val details: String?) : Throwable()

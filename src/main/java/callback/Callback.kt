package callback

import core.ResultWrapper

/** Receives an outcome. */
fun interface Callback {
    fun invoke(result: ResultWrapper)
}

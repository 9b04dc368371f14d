package core

/** The outcome handed to a [callback.Callback]: a value, or a [Failure]. */
class ResultWrapper(@JvmField val value: Any?)

package core

/** A failed outcome: the exception it carries. */
class Failure(@JvmField val exception: Throwable)

package core

/** The "no value" outcome. */
object Unit

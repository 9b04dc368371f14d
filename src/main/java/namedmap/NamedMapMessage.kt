package namedmap

/** A name with an optional map of values. */
data class NamedMapMessage(
    val name: String,
    val map: Map<Any?, Any?>?
)

package app.bridge

/** Codec group 5 enum. Nothing in the tree names its constants, so none are declared. */
enum class DolbyMediaCodecKind(val raw: Int) {
    ;
}

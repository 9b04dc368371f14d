package app.bridge

/** Codec group 5 enum. Nothing in the tree names its constants, so none are declared. */
enum class DolbyDecoderStatus(val raw: Int) {
    ;
}

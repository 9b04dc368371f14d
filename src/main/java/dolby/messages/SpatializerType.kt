package dolby.messages

/** The kind of spatial audio that SpatializerDetector finds. */
enum class SpatializerType {
    DOLBY_ATMOS,
    DOLBY_AUDIO,
    SAMSUNG_360,
    SONY_360RA,
    GENERIC,
    UNKNOWN
}

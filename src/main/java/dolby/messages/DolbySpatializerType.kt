package dolby.messages

/** The spatializer kind sent to Dart in SpatializerInfoMessage. */
enum class DolbySpatializerType(val raw: Int) {
    DOLBY_ATMOS(0),
    DOLBY_AUDIO(1),
    SAMSUNG360(2),
    SONY360RA(3),
    GENERIC(4),
    UNKNOWN(5);
}

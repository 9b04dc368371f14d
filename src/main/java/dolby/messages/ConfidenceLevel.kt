package dolby.messages

/** How sure SpatializerDetector is of the type it found. */
enum class ConfidenceLevel {
    HIGH,
    MEDIUM,
    LOW
}

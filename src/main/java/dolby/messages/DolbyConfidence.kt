package dolby.messages

/** How sure the spatializer detection is, as sent to Dart. */
enum class DolbyConfidence(val raw: Int) {
    HIGH(0),
    MEDIUM(1),
    LOW(2);
}

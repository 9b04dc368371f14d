package dolby.messages

/** Dolby Atmos state as getDolbyAtmosState reports it. */
enum class DolbyAudioEffect(val raw: Int) {
    UNKNOWN(0),
    ENABLED(1),
    DISABLED(2);
}

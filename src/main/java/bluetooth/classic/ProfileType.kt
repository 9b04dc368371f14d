package bluetooth.classic

/** The audio profile on which a device is linked. */
enum class ProfileType {
    A2DP,
    HFP,
    LE_AUDIO,
}

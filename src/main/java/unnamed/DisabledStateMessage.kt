package unnamed

/** Same shape as EnabledStateMessage; only the codec tag tells them apart. */
data class DisabledStateMessage(
    val enabled: Boolean?
)

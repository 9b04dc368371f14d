package unnamed

/** Same shape as DisabledStateMessage; only the codec tag tells them apart. */
data class EnabledStateMessage(
    val enabled: Boolean?
)

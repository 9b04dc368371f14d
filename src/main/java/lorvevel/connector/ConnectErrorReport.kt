package lorvevel.connector

/** Reports a connect that failed before it was issued as COULD_NOT_CONNECT. */
internal fun connectErrorReport(callback: (Result<Unit>) -> Any?, e: Exception) {
    callback(
        Result.failure<Unit>(
            PluginException(ErrorCode.COULD_NOT_CONNECT.code, "Could not connect to device: ${e.message}", "connect")
        )
    )
}

package lorvevel.connector

/** Called last when the plugin releases its resources. */
interface CleanupCallback {
    fun cleanup()
}

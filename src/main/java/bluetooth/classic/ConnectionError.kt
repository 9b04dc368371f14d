package bluetooth.classic

/** The error an event send reports when Dart gives no reply on its channel. */
fun createConnectionError(channelName: String): BluetoothException =
    BluetoothException("channel-error", "Unable to establish connection on channel: '$channelName'.", "")

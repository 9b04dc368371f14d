package bluetooth.classic

/** How the plugin talks to a device; initPlugin reports RFCOMM. */
enum class BluetoothClassicConnectionType(val raw: Int) {
    RFCOMM(0);
}

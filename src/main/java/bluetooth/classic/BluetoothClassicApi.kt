package bluetooth.classic

/** The host API that Dart calls on the BluetoothClassicApi channels; BluetoothClassicApiSetup binds each call to it. */
interface BluetoothClassicApi

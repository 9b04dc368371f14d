// Stand-in for flutter_reactive_ble's ReactiveBleClient: only the static lambda A that turns a device id
// into the success result of requestConnectionPriority, and B that sets up indications of a discovered
// characteristic on the connection.
package com.signify.hue.flutterreactiveble.ble;

public final class ReactiveBleClient {
    private ReactiveBleClient() {
    }

    public static RequestConnectionPrioritySuccess A(String deviceId) {
        return new RequestConnectionPrioritySuccess(deviceId);
    }

    public static Object B(EstablishedConnection connection, android.bluetooth.BluetoothGattCharacteristic characteristic) {
        return connection.getRxConnection().setupIndication(characteristic.getUuid());
    }
}

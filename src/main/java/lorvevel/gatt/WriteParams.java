/*
 * Pairs the characteristic and the bytes that a WRITE_CHARACTERISTIC task writes.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;


public final class WriteParams {
    public BluetoothGattCharacteristic characteristic;
    public byte[] value;
}

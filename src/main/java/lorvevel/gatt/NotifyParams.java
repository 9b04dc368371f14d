/*
 * Names the characteristic whose notifications a SET_NOTIFICATION task turns on.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;


public final class NotifyParams {
    public BluetoothGattCharacteristic characteristic;
}

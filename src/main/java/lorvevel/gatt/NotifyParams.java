package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.android.gms.internal.measurement.N1_2;

/**
 * Parameters for SET_NOTIFICATION. The characteristic needs a CCCD descriptor, or the request
 * fails.
 */
public final class NotifyParams extends N1_2 {
    public BluetoothGattCharacteristic characteristic;
}

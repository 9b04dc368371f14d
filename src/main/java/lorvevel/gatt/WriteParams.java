package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.android.gms.internal.measurement.N1_2;

public final class WriteParams extends N1_2 {
    public BluetoothGattCharacteristic characteristic;
    /**
     * Stored as given and applied to the characteristic only when the task runs.
     */
    public byte[] value;
}

// Stand-in for RxAndroidBle's RxBleAdapterWrapper (obfuscated V7.u_2): the device's Bluetooth adapter.
package V7;

import android.bluetooth.BluetoothAdapter;

public final class u_2 {
    public final BluetoothAdapter a;

    public u_2(BluetoothAdapter adapter) {
        this.a = adapter;
    }
}

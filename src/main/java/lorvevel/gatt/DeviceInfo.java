package lorvevel.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * Parameters for CONNECT: the remote device and the transport handed to connectGatt
 * (the link's LinkMode value: 0 auto, 2 LE).
 */
public final class DeviceInfo {
    public BluetoothDevice device;
    public int transport;
}

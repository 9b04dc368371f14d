/*
 * Describes one queued GATT operation: its kind, the connection it targets, its type-specific
 * params object, a timeout and a retry counter.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothGatt;

public final class GattTask {
    public final TaskType type;
    public int timeoutMs;
    public int retryCount;
    public final BluetoothGatt gatt;
    public final Object params;

    public GattTask(TaskType type, BluetoothGatt gatt, Object params) {
        this.type = type;
        this.gatt = gatt;
        this.params = params;
        this.timeoutMs = 5000; // 默认超时
        this.retryCount = 0; // 尚未重试
    }
}

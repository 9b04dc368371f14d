package lorvevel.gatt;

/**
 * Parameters for SET_CONNECTION_PRIORITY: one of BluetoothGatt's CONNECTION_PRIORITY_* values.
 */
public final class ConnectionPriorityParams {
    public int priority;
}

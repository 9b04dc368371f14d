// Stand-in for RxAndroidBle's connection operations (obfuscated as S7.i_2); it keeps what it is built from.
package S7;

public final class i_2 {
    public final Q7.D_2 connectionState;
    public final android.bluetooth.BluetoothGatt gatt;
    public final R7.c_2 callback;
    public final p_2 operations;
    public final Object scheduler;
    public final Object timeout;

    public i_2(Q7.D_2 connectionState, android.bluetooth.BluetoothGatt gatt, R7.c_2 callback, p_2 operations, Object scheduler, Object timeout) {
        this.connectionState = connectionState;
        this.gatt = gatt;
        this.callback = callback;
        this.operations = operations;
        this.scheduler = scheduler;
        this.timeout = timeout;
    }
}

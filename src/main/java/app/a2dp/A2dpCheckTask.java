package app.a2dp;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.liblogger.LorvevelLogger;

import lorvevel.gatt.LorvevelGattManager;

/**
 * Work posted on a link's handler, by kind. 23: the GATT manager's device was found connectable
 * (2 s earlier); the manager's listeners are told the link is waiting to be (re)opened.
 */
public final class A2dpCheckTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object target;

    public A2dpCheckTask(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 23) {
            LorvevelGattManager manager = (LorvevelGattManager) owner;
            ((LorvevelLogger) manager.logger).d(manager.logTag, "state = connectable: " + ((BluetoothDevice) target).getAddress());
            manager.listenerManager.notifyGattWaitingReady();
        }
    }
}

package app.a2dp;

import android.bluetooth.BluetoothDevice;

import com.lorvevel.liblogger.LorvevelLogger;

import android.bluetooth.BluetoothProfile;

import app.spp.SppConnection;

import lorvevel.gatt.LorvevelGattManager;

/**
 * Work posted on a link's handler, by kind. 23: the GATT manager's device was found connectable
 * (2 s earlier); the manager's listeners are told the link is waiting to be (re)opened.
 * 24: an SPP connection checks the A2DP state of its device (target, the address) on the shared
 * A2DP proxy; A2DP connected means the device is back, and the connection's sessions may reopen.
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
        } else if (kind == 24) {
            SppConnection connection = (SppConnection) owner;
            if (SppConnection.a2dpProfile == null || connection.bluetoothAdapter == null) {
                return;
            }
            BluetoothDevice device = connection.bluetoothAdapter.getRemoteDevice((String) target);
            int state = SppConnection.a2dpProfile.getConnectionState(device);
            ((LorvevelLogger) connection.logger).d("LorvevelSPP", "variable = A2DP state: " + state);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connection.onA2dpConnected();
            }
        }
    }
}

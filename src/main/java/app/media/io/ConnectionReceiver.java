package app.media.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import app.spp.SppConnection;

import host.BluetoothHost;

/**
 * Bluetooth broadcasts for a link; kind says whose.
 * 6: a host (A2DP, LE Audio and adapter state): the adapter turning off takes the link down,
 *    so the host's session is told it is disconnected.
 * 7: an SPP connection (A2DP state): the A2DP link of its device coming up is checked on the
 *    connection's handler, which lets a waiting connection reopen.
 */
public final class ConnectionReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public ConnectionReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 6: {
                BluetoothHost host = (BluetoothHost) this.owner;
                host.logger.d(host.tag, "function = onReceive: " + action);
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    host.logger.d(host.tag, "state = Bluetooth off");
                    host.stateMachine.sendMessage(Message.obtain(host.stateMachine.handler, 22));
                }
                return;
            }
            case 7: {
                SppConnection connection = (SppConnection) this.owner;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                ((LorvevelLogger) connection.logger).d("LorvevelSPP", "function = onReceive: " + action + ", state: " + state);
                if (device != null && connection.connectParams != null
                        && device.getAddress().equals(connection.connectParams.address)
                        && state == BluetoothProfile.STATE_CONNECTED) {
                    SppConnection.checkA2dpState(connection, device.getAddress());
                }
                return;
            }
            default:
                return;
        }
    }
}

/*
 * Each queued GATT operation ends in one of these callbacks, which calls runNextTask2 so the
 * manager's queue moves on one step; events are also passed to the manager's listenerManager. A
 * failed connection attempt, service discovery, descriptor write or characteristic write returns
 * without advancing, so the task stays running until its GattTimerTask timeout retries it and
 * finally reports it. A failed MTU request and an RSSI read advance the queue anyway. isConnected
 * is shared with the manager and is the only state this class changes.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * The manager's GATT callback: the completion of each queued operation lets the next one run, and
 * every event goes to the manager's listeners. A failed operation is reported with its status.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final LorvevelGattManager manager;

    public GattCallback(LorvevelGattManager manager) {
        this.manager = manager;
    }

    private LorvevelLogger logger() {
        return (LorvevelLogger) manager.logger;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LorvevelGattManager m = manager;
        logger().d(m.logTag, "state = onConnectionStateChange: status " + status + ", newState " + newState);
        // Only a successful connection advances the queue; STATE_CONNECTED with a non-success
        // status matches neither branch and is ignored.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            m.isConnected = true;
            m.listenerManager.notifyGattConnected(gatt);
            m.runNextTask2();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The flag from before this event decides the report: a link that was up is reported
            // as disconnected, while a connect attempt that never succeeded is reported as failed
            // with its status.
            boolean wasConnected = m.isConnected;
            m.isConnected = false;
            // The GATT is closed before any listener hears of the disconnect.
            m.closeGatt2();
            if (wasConnected) {
                m.listenerManager.notifyGattDisconnected(gatt);
            } else {
                m.listenerManager.notifyGattFailed(gatt, status);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        logger().d(manager.logTag, "state = onServicesDiscovered: status " + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            manager.listenerManager.notifyGattFailed(gatt, status);
            return;
        }
        manager.listenerManager.notifyGattServicesDiscovered();
        manager.runNextTask2();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        logger().d(manager.logTag, "state = onMtuChanged: mtu " + mtu + ", status " + status);
        // Listeners hear of an MTU change only on success, but the queue advances either way, so a
        // refused MTU request does not stall later tasks.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            manager.listenerManager.notifyGattMtuChanged(gatt, mtu);
        }
        manager.runNextTask2();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        logger().d(manager.logTag, "state = onDescriptorWrite: status " + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            manager.listenerManager.notifyGattFailed(gatt, status);
            return;
        }
        // The notifications of the read characteristic are the last step of the TX/RX set-up.
        if (descriptor.getCharacteristic() == manager.readCharacteristic) {
            manager.listenerManager.notifyGattTxRxInitialized();
        }
        manager.runNextTask2();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger().e(manager.logTag, "error = onCharacteristicWrite: status " + status);
            manager.listenerManager.notifyGattFailed(gatt, status);
            return;
        }
        manager.runNextTask2();
    }

    /**
     * Notifications are not queued operations, so the queue is not advanced here.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        manager.listenerManager.notifyGattCharacteristicChanged(characteristic);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        logger().d(manager.logTag, "variable = rssi: " + rssi + ", status " + status);
        // The RSSI is only logged; this callback just ends the read task.
        manager.runNextTask2();
    }
}

package lorvevel.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.List;

import link.BleLink;

/**
 * The INITIALIZE_TXRX task: finds the link's service among the discovered ones, keeps its
 * characteristic to write (txUuid) and the one that notifies (rxUuid), and queues turning on the
 * notifications before letting the next task run. When the service or a characteristic is missing
 * the task is left running, so its timeout retries it and then reports it.
 */
public final class InitializeTxRxThread extends Thread {
    public final LorvevelGattManager manager;
    public final List<BluetoothGattService> services;

    public InitializeTxRxThread(LorvevelGattManager manager, List<BluetoothGattService> services) {
        this.manager = manager;
        this.services = services;
    }

    @Override
    public void run() {
        LorvevelGattManager m = manager;
        LorvevelLogger logger = (LorvevelLogger) m.logger;
        BleLink link = m.linkParams;
        BluetoothGattService service = null;
        for (BluetoothGattService candidate : services) {
            if (candidate.getUuid().equals(link.serviceUuid)) {
                service = candidate;
                break;
            }
        }
        if (service == null) {
            logger.e(m.logTag, "error = service not found: " + link.serviceUuid);
            return;
        }
        BluetoothGattCharacteristic tx = service.getCharacteristic(link.txUuid);
        BluetoothGattCharacteristic rx = service.getCharacteristic(link.rxUuid);
        if (tx == null || rx == null) {
            logger.e(m.logTag, "error = TX/RX characteristic not found");
            return;
        }
        m.writeCharacteristic = tx;
        m.readCharacteristic = rx;
        NotifyParams notifyParams = new NotifyParams();
        notifyParams.characteristic = rx;
        m.addTask(new GattTask(TaskType.SET_NOTIFICATION, m.gatt, notifyParams));
        m.runNextTask2();
    }
}

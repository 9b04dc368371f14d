package lorvevel.gatt;

import android.bluetooth.BluetoothProfile;

import app.bluetooth.BluetoothProfileListener;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.TimerTask;

/**
 * The manager's timer jobs, by kind:
 * 0: the running task's timeout. The task is run again up to twice; after that the timeout goes
 *    to the listeners (by task name) and the next queued task starts.
 * 1: the end of the 240 s connectable scan, which stops the scan.
 * 2: one 3 s tick of the LE Audio check (Android 13 and later): asks the LE Audio profile for its
 *    connected devices, whose listener reports a match as connectable. The ticks end once scanCount
 *    reaches 240000 / 3000 = 80, which stopping the scan also sets.
 */
public final class GattTimerTask extends TimerTask {
    public final LorvevelGattManager manager;
    public final int kind;

    public GattTimerTask(LorvevelGattManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        LorvevelGattManager m = manager;
        LorvevelLogger logger = (LorvevelLogger) m.logger;
        switch (kind) {
            case 0: {
                GattTask task = m.runningTask;
                logger.d(m.logTag, "state = task timeout: " + (task == null ? "null" : task.type.name()));
                if (LorvevelGattManager.retryRunningTask(m)) {
                    return;
                }
                if (task != null) {
                    m.listenerManager.notifyGattTaskTimeout(task.type.toString());
                }
                m.runNextTask2();
                return;
            }
            case 1:
                logger.d(m.logTag, "state = BLE scan timeout");
                m.stopCheckConnectable();
                return;
            default: {
                int maxCount = m.bleScanTimeoutMs / m.scanIntervalMs;
                if (m.scanCount >= maxCount) {
                    cancel();
                    return;
                }
                m.scanCount++;
                logger.d(m.logTag, "variable = scanCount: " + m.scanCount);
                m.bluetoothAdapter.getProfileProxy(m.context, new BluetoothProfileListener(m, 2), BluetoothProfile.LE_AUDIO);
                return;
            }
        }
    }
}

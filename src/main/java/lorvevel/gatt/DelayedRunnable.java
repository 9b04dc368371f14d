package lorvevel.gatt;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Collections;
import java.util.Timer;

/**
 * Work the manager posts on its handler, by kind:
 * 0: after a connection priority request, which has no completion callback to wait for, the next
 *    queued task starts.
 * 1: starts the connectable scan: an LE scan for the link's address, stopped after 240 s, and on
 *    Android 13 and later the 3 s LE Audio check.
 */
public final class DelayedRunnable implements Runnable {
    public final LorvevelGattManager manager;
    public final int kind;

    public DelayedRunnable(LorvevelGattManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        LorvevelGattManager m = manager;
        if (kind == 0) {
            m.runNextTask2();
            return;
        }
        LorvevelLogger logger = (LorvevelLogger) m.logger;
        if (!m.isScanning) {
            // Stopped during the 100 ms delay.
            return;
        }
        logger.d(m.logTag, "state = startLeScan");
        m.bleScanner = m.bluetoothAdapter.getBluetoothLeScanner();
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(m.linkParams.address).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        m.bleScanner.startScan(Collections.singletonList(filter), settings, m.scanCallback);
        m.scanTimer = new Timer();
        m.scanTask = new GattTimerTask(m, 1);
        m.scanTimer.schedule(m.scanTask, m.bleScanTimeoutMs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            logger.d(m.logTag, "state = startLEAScan");
            m.scanCount = 0;
            m.connectableTimer = new Timer();
            m.connectableTask = new GattTimerTask(m, 2);
            m.connectableTimer.schedule(m.connectableTask, 0, m.scanIntervalMs);
        }
    }
}

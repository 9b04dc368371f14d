/*
 * Scan results are filtered down to the link's own device advertising as connectable, which is
 * then handed to the manager; failures are only logged.
 */
package lorvevel.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.lorvevel.liblogger.LorvevelLogger;

/**
 * LE scan results. Kind 0 (the connectable scan) reports the link's device, once it advertises as
 * connectable, through scheduleConnectableNotify. Other kinds only log.
 */
public final class LeScanCallback extends ScanCallback {
    public final LorvevelGattManager manager;
    public final int kind;

    public LeScanCallback(LorvevelGattManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        LorvevelGattManager m = manager;
        BluetoothDevice device = result.getDevice();
        ((LorvevelLogger) m.logger).d(m.logTag, "state = onScanResult: " + device.getAddress() + ", connectable: " + result.isConnectable());
        // Results from other scan kinds, results before a link is set and non-connectable adverts
        // are dropped.
        if (kind != 0 || m.linkParams == null || !result.isConnectable()) {
            return;
        }
        // The address is compared ignoring case, so a link address stored in lower case still
        // matches.
        if (device.getAddress().equalsIgnoreCase(m.linkParams.address)) {
            m.scheduleConnectableNotify(device);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        ((LorvevelLogger) manager.logger).e(manager.logTag, "error = onScanFailed: " + errorCode);
    }
}

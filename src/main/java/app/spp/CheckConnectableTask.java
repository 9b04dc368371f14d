/*
 * A TimerTask with two modes, driven by SppConnection's timers. Mode 0 is the periodic check that
 * startCheckConnectable schedules: each run counts one attempt and asks for the A2DP state, and
 * once the count reaches maxCheckCount it stops the checks and resets the count. Any other mode is
 * the one-shot stable-connection timer that onA2dpConnected schedules; it clears the count and
 * drops that timer under the owner's lock.
 */
package app.spp;

import android.bluetooth.BluetoothAdapter;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.TimerTask;

import app.bluetooth.BluetoothProfileListener;

import logging.LogUtil;

public final class CheckConnectableTask extends TimerTask {
    public final int taskType;
    public final SppConnection owner;

    public CheckConnectableTask(SppConnection owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                SppConnection sppConnection = this.owner;
                BluetoothAdapter bluetoothAdapter = sppConnection.bluetoothAdapter;
                // When the adapter is absent or off, the run does nothing, so the attempt is not
                // counted and the timer keeps firing.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    LogUtil.logVariable(new StringBuilder("variable = PERIOD_MS_TO_CHECK_PROFILE: "), sppConnection.checkPeriodMs, (LorvevelLogger) sppConnection.logger, "LorvevelSPP");
                    LogUtil.logVariable(new StringBuilder("variable = MAX_COUNT_OF_PROFILE_CHECK: "), sppConnection.maxCheckCount, (LorvevelLogger) sppConnection.logger, "LorvevelSPP");
                    LogUtil.logVariable(new StringBuilder("variable = mConnectionErrorCounter: "), sppConnection.connectionErrorCount, (LorvevelLogger) sppConnection.logger, "LorvevelSPP");
                    int i = sppConnection.connectionErrorCount;
                    // Example: with maxCheckCount 3 and a count starting at 0, runs at counts 0, 1
                    // and 2 each check, and the fourth run, seeing 3, ends the cycle.
                    if (i >= sppConnection.maxCheckCount) {
                        ((LorvevelLogger) sppConnection.logger).d("LorvevelSPP", "state = Check Connectable Timeout!!");
                        sppConnection.stopCheckConnectable();
                        sppConnection.listeners.h();
                        sppConnection.connectionErrorCount = 0;
                        return;
                    }
                    int count = i + 1;
                    sppConnection.connectionErrorCount = count;
                    // A2DP is profile 2. Without a cached proxy this run only requests one through
                    // a BluetoothProfileListener and does not check the state itself.
                    if (SppConnection.a2dpProfile == null) {
                        ((LorvevelLogger) sppConnection.logger).d("LorvevelSPP", "state = getProfileProxy: A2DP");
                        sppConnection.bluetoothAdapter.getProfileProxy(sppConnection.context, new BluetoothProfileListener(sppConnection, 3), 2);
                        return;
                    } else {
                        SppConnection.checkA2dpState(sppConnection, sppConnection.connectParams.address);
                        return;
                    }
                }
                return;
            default:
                // Taking the owner's lock keeps this reset from interleaving with
                // startCheckConnectable, which reads stableTimer and the count under the same
                // monitor.
                synchronized (this.owner.lock) {
                    SppConnection sppConnection2 = this.owner;
                    sppConnection2.connectionErrorCount = 0;
                    sppConnection2.stableTimer.cancel();
                    this.owner.stableTimer = null;
                }
                return;
        }
    }
}

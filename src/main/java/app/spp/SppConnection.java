package app.spp;

import app.callbacks.SppBase;
import app.media.io.ConnectionReceiver;

import fota.LongPacketTimer;

import tasks.A2dpCheckTask;

import util.ByteUtil;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

import io.flutter.plugin.editing.i_2;

import link.ClassicLink;
import link.ConnectParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogUtil;

import statemachine.SessionEntry;
import statemachine.SppSession;

/**
 * RFCOMM link to one classic Bluetooth device. Results: 0 means success, 2002 an open failure,
 * 2003 an unmet init precondition, 2004 a socket or stream failure, and write returns 1 on
 * failure. Link state is guarded by lock, and listener iteration by the listeners monitor.
 */
public final class SppConnection extends SppBase {
    /**
     * Static, so every instance shares one A2DP proxy, and destroy on any instance closes it for
     * all of them.
     */
    public static BluetoothA2dp a2dpProfile;
    public Context context;
    public ClassicLink connectParams;
    public volatile boolean connected;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSocket socket;
    public InputStream inputStream;
    public OutputStream outputStream;
    public Handler handler;
    public LongPacketTimer connectedThread;
    public Object lock;
    public Timer checkTimer;
    public CheckConnectableTask checkTask;
    public int checkPeriodMs;
    public int maxCheckCount;
    public int notifyDelayMs;
    public int connectionErrorCount;
    public Timer stableTimer;
    public CheckConnectableTask stableTask;
    public i_2 listeners;
    public ConnectionReceiver receiver;

    public static void checkA2dpState(SppConnection sppConnection, String str) {
        ((LorvevelLogger) sppConnection.logger).d("LorvevelSPP", "function = checkA2dpState(" + str + ")");
        sppConnection.handler.post(new A2dpCheckTask(sppConnection, 24, str));
    }

    public static void receiveData(SppConnection sppConnection) throws IOException {
        // Reads at most 2000 bytes per call, so a longer burst arrives over several calls.
        byte[] buffer = new byte[2000];
        int read = sppConnection.inputStream.read(buffer);
        // End of stream (-1) and empty reads deliver nothing.
        if (read > 0) {
            // Trimmed copy, so listeners get exactly the bytes read. Every session receives the
            // same array instance.
            byte[] data = new byte[read];
            System.arraycopy(buffer, 0, data, 0, read);
            LogUtil.logBytes(data, "", new StringBuilder("recv = "), (LorvevelLogger) sppConnection.logger, "LorvevelSPP");
            synchronized (sppConnection.listeners) {
                Iterator it = ((ConcurrentHashMap) sppConnection.listeners.a).entrySet().iterator();
                while (it.hasNext()) {
                    ((SessionEntry) ((Map.Entry) it.next()).getValue()).session.dataListener.onDataReceived(data);
                }
            }
        }
    }

    @Override
    public final synchronized int close() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = close()");
        // The connected thread is told to stop before the streams and socket are closed.
        synchronized (this.lock) {
            LongPacketTimer longPacketTimer = this.connectedThread;
            if (longPacketTimer != null) {
                longPacketTimer.running = false;
                ((LorvevelLogger) ((SppConnection) longPacketTimer.owner).logger).d("LorvevelSPP", "state = ConnectedThread cancel");
                this.connectedThread = null;
            }
            return doDisconnect();
        }
    }

    @Override
    public final void destroy() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = destroy()");
        try {
            // Throws if the receiver was never registered or is already gone. The exception is
            // logged so teardown continues.
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            ((LorvevelLogger) this.logger).e(e);
        }
        if (this.bluetoothAdapter != null && a2dpProfile != null) {
            this.bluetoothAdapter.closeProfileProxy(2, a2dpProfile);
        }
        i_2 listeners = this.listeners;
        // Cleared before close(), so the disconnect event that close() posts finds no session to
        // notify.
        synchronized (listeners) {
            ((ConcurrentHashMap) listeners.a).clear();
        }
        close();
    }

    @Override
    public final int doInit() {
        BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(this.connectParams.address);
        if (remoteDevice == null) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = Device not found.");
            return 2003;
        }
        // Streams can only be taken from a socket that doConnect has connected.
        if (!this.connected) {
            ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = device not connected.");
            return 2003;
        }
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doInit()");
        // Both streams are set under lock, so write and doDisconnect wait until init finishes.
        synchronized (this.lock) {
            try {
                this.outputStream = this.socket.getOutputStream();
                this.inputStream = this.socket.getInputStream();
                remoteDevice.getAddress();
                startConnectedThread();
                // Posted rather than run inline, so sessions hear of it on the handler thread
                // after the lock is released.
                this.handler.postDelayed(new SppEventTask(this, 1), 1L);
            } catch (IOException e) {
                ((LorvevelLogger) this.logger).e(e);
                this.connected = false;
                return 2004;
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
                this.connected = false;
                return 2004;
            }
        }
        return 0;
    }

    @Override
    public final synchronized int open(ConnectParams connectParams) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = open: " + connectParams.address);
        // From here on, this connection logs through the logger for the device address.
        this.logger = LorvevelLoggerMgr.getInstance().getLogger(connectParams.address);
        this.connectParams = (ClassicLink) connectParams;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter = defaultAdapter;
        if (defaultAdapter != null && connectParams.address != null) {
            if (!defaultAdapter.isEnabled()) {
                ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = mBluetoothAdapter is not enable.");
                return 2002;
            }
            BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(connectParams.address);
            if (remoteDevice == null) {
                ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = Device not found.");
                return 2002;
            }
            return doConnect(remoteDevice);
        }
        ((LorvevelLogger) this.logger).e("LorvevelSPP", "error = BluetoothAdapter not initialized or invalid parameter.");
        return 2002;
    }

    @Override
    public final void startCheckConnectable() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = startCheckConnectable");
        synchronized (this.lock) {
            // Any running check is cancelled first, so only one periodic check ever exists.
            Timer timer = this.checkTimer;
            if (timer != null) {
                timer.cancel();
                this.checkTimer = null;
            }
            CheckConnectableTask checkConnectableTask = this.checkTask;
            if (checkConnectableTask != null) {
                checkConnectableTask.cancel();
                this.checkTask = null;
            }
            // A stable timer still pending means the last A2DP connection did not last two check
            // periods, and that counts as one failure.
            if (this.stableTimer != null) {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "variable = mConnectionErrorCounter: " + this.connectionErrorCount);
                this.connectionErrorCount = this.connectionErrorCount + 1;
            }
            // Example: with a maximum of 10 and the count already at 10, no check starts and h()
            // is called at once.
            if (this.connectionErrorCount < this.maxCheckCount) {
                this.listeners.i();
                this.checkTask = new CheckConnectableTask(this, 0);
                Timer newTimer = new Timer();
                this.checkTimer = newTimer;
                int period = this.checkPeriodMs;
                // The first tick comes one full period after scheduling, not immediately.
                newTimer.schedule(this.checkTask, period, period);
            } else {
                this.listeners.h();
                this.connectionErrorCount = 0;
            }
        }
    }

    @Override
    public final void stopCheckConnectable() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = stopCheckConnectable()");
        synchronized (this.lock) {
            Timer timer = this.checkTimer;
            if (timer != null) {
                timer.cancel();
                this.checkTimer = null;
            }
            CheckConnectableTask checkConnectableTask = this.checkTask;
            if (checkConnectableTask != null) {
                checkConnectableTask.cancel();
                this.checkTask = null;
            }
        }
    }

    @Override
    public final int write(byte[] data) {
        // Shares lock with doDisconnect, so a write never overlaps stream closing. Before doInit
        // the stream is null and the call returns 1.
        synchronized (this.lock) {
            try {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "write = " + ByteUtil.toHexString("", data));
                this.outputStream.write(data);
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
                return 1;
            }
        }
        return 0;
    }

    public final BluetoothSocket createRfcommSocket(BluetoothDevice bluetoothDevice) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = createRfcomm: " + this.connectParams.sppUuid.toString());
        try {
            // A null return makes socket.connect() in doConnect throw, which ends in 2004.
            return bluetoothDevice.createRfcommSocketToServiceRecord(this.connectParams.sppUuid);
        } catch (Exception unused) {
            return null;
        }
    }

    public final int doConnect(BluetoothDevice bluetoothDevice) {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doConnect, variable = " + bluetoothDevice.getAddress());
        // connect() blocks while holding lock, so write, init and timer control wait until it
        // returns.
        synchronized (this.lock) {
            try {
                this.socket = createRfcommSocket(bluetoothDevice);
                this.socket.connect();
                this.connected = true;
                this.handler.postDelayed(new SppEventTask(this, 0), 1L);
            } catch (IOException e) {
                ((LorvevelLogger) this.logger).e(e);
                this.connected = false;
                return 2004;
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
                this.connected = false;
                return 2004;
            }
        }
        return 0;
    }

    public final int doDisconnect() {
        boolean isOk;
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doDisconnect()");
        synchronized (this.lock) {
            int i = 0;
            try {
                ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = Trying to disconnect: " + this.connectParams.address);
                InputStream inputStream = this.inputStream;
                if (inputStream != null) {
                    inputStream.close();
                    this.inputStream = null;
                }
                OutputStream outputStream = this.outputStream;
                if (outputStream != null) {
                    outputStream.close();
                    this.outputStream = null;
                }
                // Without a socket, or when closing throws, the result is 2004 and no disconnect
                // event is posted.
                if (this.socket != null) {
                    ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = BluetoothSocket closing");
                    this.socket.close();
                    // Give the socket up to three checks to report itself closed.
                    for (int attempt = 0; attempt < 3; attempt++) {
                        if (!this.socket.isConnected()) {
                            ((LorvevelLogger) this.logger).d("LorvevelSPP", "state = BluetoothSocket closed");
                            break;
                        }
                        try {
                            // Each check that still sees the socket connected waits 500 ms, about
                            // 1.5 s at most in total.
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            ((LorvevelLogger) this.logger).e(e);
                        }
                    }
                    this.socket = null;
                    isOk = true;
                } else {
                    isOk = false;
                }
            } catch (Exception e) {
                // After a failure all three are dropped, so a later call never reuses half-closed
                // streams.
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                ((LorvevelLogger) this.logger).e(e);
                isOk = false;
            }
            // Cleared on every path, whether or not closing succeeded.
            this.connected = false;
            ((LorvevelLogger) this.logger).d("LorvevelSPP", "variable = isOk: " + isOk);
            if (isOk) {
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    ((LorvevelLogger) this.logger).e(e);
                }
                // Only a clean socket close notifies sessions of the disconnect.
                this.handler.post(new SppEventTask(this, 2));
            } else {
                i = 2004;
            }
        }
        return i;
    }

    public final void onA2dpConnected() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = doPostActionOfA2dpConnected()");
        // Acts only while a connectable check is running; otherwise the A2DP event is ignored.
        if (this.checkTimer != null) {
            stopCheckConnectable();
            LogUtil.logVariable(new StringBuilder("variable = DELAY_MS_TO_NOTIFY_CONNECTABLE: "), this.notifyDelayMs, (LorvevelLogger) this.logger, "LorvevelSPP");
            try {
                // Blocks the calling thread for notifyDelayMs before sessions are told they may
                // reconnect.
                Thread.sleep(this.notifyDelayMs);
            } catch (Exception e) {
                ((LorvevelLogger) this.logger).e(e);
            }
            synchronized (this.listeners) {
                Iterator it = ((ConcurrentHashMap) this.listeners.a).entrySet().iterator();
                while (it.hasNext()) {
                    LorvevelLogger sessionLogger = SppSession.logger;
                    SppSession session = ((SessionEntry) ((Map.Entry) it.next()).getValue()).session;
                    sessionLogger.d(session.tag, "function = onSppReadyToReconnect");
                    session.sendMessage(Message.obtain(session.handler, 1));
                }
            }
            ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = startStableConnectionTimer");
            synchronized (this.lock) {
                stopStableConnectionTimer();
                // Daemon timer, so a pending stable check never keeps the process alive. It fires
                // once after two check periods, computed in long. Example: a 1000 ms period gives
                // 2000 ms. If startCheckConnectable runs first, that counts as a failure.
                this.stableTimer = new Timer(true);
                this.stableTask = new CheckConnectableTask(this, 1);
                this.stableTimer.schedule(this.stableTask, this.checkPeriodMs * 2L);
            }
        }
    }

    public final void startConnectedThread() {
        LongPacketTimer longPacketTimer = this.connectedThread;
        // The previous thread is flagged to stop before a new one starts, so only one runs per
        // connection.
        if (longPacketTimer != null) {
            longPacketTimer.running = false;
            ((LorvevelLogger) ((SppConnection) longPacketTimer.owner).logger).d("LorvevelSPP", "state = ConnectedThread cancel");
            this.connectedThread = null;
        }
        LongPacketTimer thread = new LongPacketTimer(5, this, false);
        this.connectedThread = thread;
        thread.start();
    }

    public final void stopStableConnectionTimer() {
        ((LorvevelLogger) this.logger).d("LorvevelSPP", "function = stopStableConnectionTimer");
        // Java monitors are reentrant, so callers already holding lock, such as onA2dpConnected,
        // can call this.
        synchronized (this.lock) {
            Timer timer = this.stableTimer;
            if (timer != null) {
                timer.cancel();
                this.stableTimer = null;
            }
            CheckConnectableTask checkConnectableTask = this.stableTask;
            if (checkConnectableTask != null) {
                checkConnectableTask.cancel();
                this.stableTask = null;
            }
        }
    }

    public SppConnection(int type) {
        super(type);
    }
}

/*
 * Runs one GATT client connection and sends every GATT operation through a queue, so only one
 * Android request is issued at a time. Public entry points such as open, doInit, write, close and
 * setConnectionPriority2 check the connection state, wrap the operation in a GattTask with a typed
 * params object, and pass it to addTask, which starts it at once only when nothing is running.
 * execTask sets a per-task timeout timer and makes the BluetoothGatt call; outcomes come back
 * through gattCallback, runNextTask2 moves the queue forward, and retryRunningTask re-issues the
 * current task. The queue, the running task, the timers and the client are shared state guarded by
 * one ReentrantLock, while startCheckConnectable and stopCheckConnectable switch connectable
 * scanning, and closeGatt2 tears everything down.
 */
package lorvevel.gatt;

import app.a2dp.A2dpCheckTask;

import app.lorvevel.handler.ListenerManager;

import link.BleLink;
import link.ConnectParams;
import link.LinkMode;

import app.lorvevel.uuid.GattUuids;

import logging.LogUtil;

import app.callbacks.SppBase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The logger field used throughout comes from SppBase, whose constructor is given 2, and every use
 * casts it to LorvevelLogger.
 */
public final class LorvevelGattManager extends SppBase {

    /**
     * open replaces this with a tag that includes the device address, so log lines written after
     * open carry the address.
     */
    public String logTag = "LorvevelGATT";
    /**
     * Read once when the object is built and read again on each open call.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The current client connection: doConnect sets it, every do* method uses it, and in this
     * class only closeGatt2 sets it back to null.
     */
    public BluetoothGatt gatt;
    /**
     * Never written in this class; the do* methods and the public task builders refuse to act
     * while it is false.
     */
    public volatile boolean isConnected = false;
    public volatile boolean isScanning = false;
    /**
     * Set by open; close, doInit, write and setMtu read its address when they log a failure, so
     * open is expected to run first.
     */
    public BleLink linkParams;
    public final Context context;
    public BluetoothLeScanner bleScanner;
    public final ListenerManager listenerManager;
    /**
     * Pending operations in FIFO order; addTask offers to it and runNextTask2 polls from it, both
     * while holding the lock.
     */
    public final ConcurrentLinkedQueue<GattTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds the task most recently started by runNextTask2, and while it is non-null addTask only
     * queues; in this class only runNextTask2 and closeGatt2 write it.
     */
    public GattTask runningTask = null;
    /**
     * execTask cancels any existing timer and task pair before it schedules a new one, so at most
     * one task timeout is pending.
     */
    public Timer timeoutTimer = null;
    public GattTimerTask timeoutTask = null;
    public final Handler handler;
    /**
     * Scan-related timers; setLeScanning(false) cancels and clears all four.
     */
    public Timer scanTimer = null;
    public Timer connectableTimer = null;
    public GattTimerTask scanTask = null;
    public GattTimerTask connectableTask = null;
    /**
     * Guards the queue, the running task, the timers and the scan flag. Each user calls tryLock()
     * first and then waits up to 5000 ms; if both attempts fail the work is skipped, and finally
     * unlocks only when the lock is held, so a failed acquire does not throw
     * IllegalMonitorStateException. Because the lock is reentrant, addTask can call runNextTask2
     * and execTask can reach closeGatt2 on the same thread.
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Scan duration in seconds; TIMEOUT_MS_OF_BLE_SCAN is 240 * 1000 = 240000 ms.
     */
    private static final int DURATION_TIME_OF_BLE_SCAN = 240;
    /**
     * Interval in seconds; TIME_INTERVAL_OF_CHK_LE_CONNECT_MS is 3 * 1000 = 3000 ms.
     */
    private static final int TIME_INTERVAL_OF_CHK_LE_CONNECT = 3;
    private static final int DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000;
    /**
     * Given to the CONNECT task in open in place of GattTask's 5000 ms default.
     */
    private static final int TIMEOUT_MS_OF_LE_CONNECT = 10000;
    private static final int TIMEOUT_MS_OF_BLE_SCAN = DURATION_TIME_OF_BLE_SCAN * 1000;
    private static final int TIME_INTERVAL_OF_CHK_LE_CONNECT_MS = TIME_INTERVAL_OF_CHK_LE_CONNECT * 1000;
    /**
     * Set to 240000 / 3000 = 80 when scanning stops on API 33 and later.
     */
    public int scanCount = 0;
    /**
     * Public read-only copies of the constants above.
     */
    public final int connectTimeoutMs = TIMEOUT_MS_OF_LE_CONNECT;
    public final int bleScanTimeoutMs = TIMEOUT_MS_OF_BLE_SCAN;
    public final int scanIntervalMs = TIME_INTERVAL_OF_CHK_LE_CONNECT_MS;
    public final int delayMsToNotifyConnectable = DELAY_MS_TO_NOTIFY_CONNECTABLE;
    /**
     * Target of write(); it is not assigned in this class, and while it is null a connected write
     * returns 3001.
     */
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic readCharacteristic = null;

    public int leaReconnectCount = 0;

    /**
     * Builds the listener registry with the shared LorvevelLogger and a fresh ConcurrentHashMap,
     * then creates the GATT and scan callbacks, each holding this manager; handler is where every
     * delayed runnable is posted.
     */
    public LorvevelGattManager(Context context, Handler handler) {
        super(2);
        ListenerManager manager = new ListenerManager(4);
        manager.logger = LorvevelLogger.getInstance();
        manager.listenerMap = new ConcurrentHashMap<>();
        listenerManager = manager;
        gattCallback = new GattCallback(this);
        scanCallback = new LeScanCallback(this, 0);
        new LeScanCallback(this, 1);
        this.handler = handler;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Declared after the constructor but assigned in it; gattCallback is passed to connectGatt,
     * and scanCallback is the one passed to stopScan.
     */
    public final GattCallback gattCallback;
    public final LeScanCallback scanCallback;

    /**
     * Checks the BleLink and its address, discards a stale disconnected GATT, then only queues a
     * CONNECT task, so 0 means queued, not connected. It returns 3001 for null params, a null
     * adapter or address, a malformed address (getRemoteDevice throws IllegalArgumentException) or
     * a null device, and 3003 when already connected. linkParam must be a BleLink, or the cast
     * throws.
     */
    @Override
    public final int open(ConnectParams linkParam) {
        ((LorvevelLogger) logger).d(logTag, "function = open()");
        // 檢查連線參數
        if (linkParam == null) {
            ((LorvevelLogger) logger).e(logTag, "error = linkParam is invalid");
            return 3001;
        }
        // 檢查裝置地址
        linkParams = (BleLink) linkParam;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bdAddr_hex = linkParams.address;
        // The tag is renamed before the address is checked, so a null address logs under
        // "LorvevelGATT_null".
        logTag = "LorvevelGATT_" + bdAddr_hex;
        ((LorvevelLogger) logger).d(logTag, "rename TAG");
        if (bluetoothAdapter == null || bdAddr_hex == null) {
            ((LorvevelLogger) logger).e(logTag, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }
        // 檢查GATT連線狀態
        if (gatt != null) {
            if (isConnected) {
                ((LorvevelLogger) logger).d(logTag, "state = " + bdAddr_hex + " is already connected!" );
                return 3003;
            } else {
                closeGatt2();
            }
        }
        BluetoothDevice device;
        try {
            device = bluetoothAdapter.getRemoteDevice(bdAddr_hex);
        } catch (IllegalArgumentException e) {
            ((LorvevelLogger) logger).e(logTag, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }
        if (device == null) {
            ((LorvevelLogger) logger).e(logTag, "error = Device not found.");
            return 3001;
        }
        // 嘗試建立GATT連線
        int transport = linkParams.linkMode.getValue();
        TaskType connectTask = TaskType.CONNECT;
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.device = device;
        deviceInfo.transport = transport;
        GattTask connTask = new GattTask(connectTask, null, deviceInfo);
        connTask.timeoutMs = TIMEOUT_MS_OF_LE_CONNECT;
        addTask(connTask);
        return 0;
    }

    /**
     * Needs a live connection and returns 3002 without one. It then queues, in this order,
     * DISCOVER_SERVICES, SET_MTU for LE links only, and INITIALIZE_TXRX. The FIFO queue runs them
     * one at a time, so TX/RX setup starts only after the earlier tasks have been advanced past.
     * It returns 0 once the tasks are queued.
     */
    @Override
    public final int doInit() {
        ((LorvevelLogger) logger).d(logTag, "function = init()");
        if (!isConnected) {
            ((LorvevelLogger) logger).d(logTag, "error = " + linkParams.address + " is not connected!");
            return 3002;
        }
        discoverServices2();
        if (linkParams.linkMode == LinkMode.LE) {  // 做了 BLE 狀況下的 MTU
            // 若有MTU參數，按需設置MTU
            int mtu = linkParams.maxPacketSize;
            // setMtu clamps the requested size into 23..517 before queuing.
            setMtu(mtu);
        }
        BluetoothGatt gatt_ = gatt;
        if (linkParams != null) {
            TaskType initTask = TaskType.INITIALIZE_TXRX;
            GattTask task_ = new GattTask(initTask, gatt_, linkParams);
            addTask(task_);
        }
        return 0;
    }

    /**
     * Re-issues the running task through execTask while its retryCount is not 2. Starting from 0,
     * the count goes 0→1 and 1→2, so a task runs at most three times in total. When there is
     * nothing to retry, it cancels the timeout timer and returns false, leaving runningTask and
     * the queue as they are. It also returns false if the lock is not obtained within 5000 ms.
     */
    public static boolean retryRunningTask(LorvevelGattManager manager) {

        ReentrantLock lock = manager.lock;
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                if(manager.runningTask != null && manager.runningTask.retryCount != 2){
                    manager.runningTask.retryCount++;
                    ((LorvevelLogger) manager.logger).d(manager.logTag, "state = " + manager.runningTask.type.name() + " retry count= " + manager.runningTask.retryCount);
                    return manager.execTask(manager.runningTask);
                }
                if(manager.timeoutTimer != null){
                    manager.timeoutTimer.cancel();
                    manager.timeoutTimer = null;
                }
                if(manager.timeoutTask != null){
                    manager.timeoutTask.cancel();
                    manager.timeoutTask = null;
                }
                return false;
            }
        }catch (Exception e){
            ((LorvevelLogger) manager.logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        return false;
    }

    // tryLock 結構
    public final void runNextTask2(){
        ReentrantLock lock = this.lock;
        ((LorvevelLogger) logger).d(logTag, "function = runNextTask()");
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                // 停止當前超時計時器
                if(timeoutTimer != null){
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                if(timeoutTask != null){
                    timeoutTask.cancel();
                    timeoutTask = null;
                }

                // get the next task and run it
                runningTask = taskQueue.poll();
                if(runningTask != null){
                    if(!execTask(runningTask)){
                        ((LorvevelLogger) logger).e(logTag, "error = Failed in execTask: " + runningTask.type.name());
                        listenerManager.notifyGattTaskTimeout(runningTask.type.toString());
                    }
                }else{
                    ((LorvevelLogger) logger).d(logTag, "state = TaskQueue is empty!");
                }
            }
        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    // tryLock 結構
    public final void addTask(GattTask task){
        ReentrantLock lock = this.lock;
        ((LorvevelLogger) logger).d(logTag, "addTask");
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                taskQueue.offer(task);
                if(runningTask == null){
                    runNextTask2();
                }else{
                    ((LorvevelLogger) logger).d(logTag, "mRunningTask is " + runningTask.type.name());
                }
            }else{
                ((LorvevelLogger) logger).d(logTag, "tryLock fail, lose: " + task.type.name());
            }

        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Sets a new timeout of task.timeoutMs (5000 by default, 10000 for CONNECT) before making the
     * request; the timer task runs unless runNextTask2, retryRunningTask's give-up path, another
     * execTask or closeGatt2 cancels it first. true means the Android call was made, not that it
     * finished. A false return leaves the timer set. Any exception, including a params cast that
     * does not match the task type, sends code 3021 to listeners and calls closeGatt2, which also
     * empties the queue.
     */
    public final boolean execTask(GattTask task){
        try{
            ((LorvevelLogger) logger).d(logTag, "state = execTask: " + task.type.name());
            // 取消已存在的計時器，避免累積
            if(timeoutTimer != null){
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if(timeoutTask != null){
                timeoutTask.cancel();
                timeoutTask = null;
            }
            // 設置新Timer
            timeoutTimer = new Timer();
            timeoutTask = new GattTimerTask(LorvevelGattManager.this, 0);
            timeoutTimer.schedule(timeoutTask, task.timeoutMs);
            switch (task.type){
                case CONNECT:
                    if(doConnect((DeviceInfo)task.params) != 0) return false;
                    break;
                case DISCOVER_SERVICES:
                    if(doDiscoverServices2() != 0) return false;
                    break;
                case INITIALIZE_TXRX:
                    BluetoothGatt gatt = task.gatt;
                    BleLink leLinkParam = (BleLink) task.params;
                    // doInitializeTxRx2 returns nothing, so INITIALIZE_TXRX always counts as
                    // issued, even when its gatt is null and nothing starts.
                    doInitializeTxRx2(gatt);
                    break;
                case SET_MTU:
                    if (!doSetMTU(task)) return false;
                    break;
                case SET_CONNECTION_PRIORITY:
                    if (!doSetConnectionPriority2((ConnectionPriorityParams) task.params)) return false;
                    break;
                case SET_NOTIFICATION:
                    if (!doSetNotification2((NotifyParams) task.params)) return false;
                    break;
                case WRITE_CHARACTERISTIC:
                    if (!doWriteCharacteristic2((WriteParams) task.params)) return false;
                    break;
                case DISCONNECT:
                    // 斷開GATT連線
                    gatt = task.gatt;
                    if (gatt != null) {
                        ((LorvevelLogger) logger).d(logTag, "state = Trying to disconnect gatt: " + gatt.getDevice().getAddress());
                        gatt.disconnect();
                    }
                    break;
                case READ_REMOTE_RSSI:
                    if (!doReadRemoteRssi()) return false;
                    break;
                case READ_CHARACTERISTIC:
                    // no params type exists for this task, so only null params pass the cast
                    if (task.params != null) {
                        throw new ClassCastException();
                    }
                    ((LorvevelLogger) logger).d(logTag, "function = doReadCharacteristic()");
                    if (isConnected) {
                        // the null params cannot be read from
                        throw new NullPointerException();
                    }
                    ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
                    return false;
                case WRITE_DESCRIPTOR:
                    // no params type exists for this task, so only null params pass the cast
                    if (task.params != null) {
                        throw new ClassCastException();
                    }
                    ((LorvevelLogger) logger).d(logTag, "function = doWriteDescriptor()");
                    if (isConnected) {
                        // the null params cannot be read from
                        throw new NullPointerException();
                    }
                    ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
                    return false;
                default:
                    return false;
            }
        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
            task.type.name();
            // The switch's local gatt is out of scope here, so this is the field, passed before
            // closeGatt2 sets it to null.
            listenerManager.notifyGattFailed(gatt, 3021);
            closeGatt2();
            return false;
        }
        return true;
    }

    /**
     * Stops any connectable scan first, then opens a client with autoConnect false and the
     * transport chosen in open. The result only tells whether Android returned a BluetoothGatt (0)
     * or null (3001); the connection state arrives later in gattCallback.
     */
    public final int doConnect(DeviceInfo deviceInfo) {
        ((LorvevelLogger) logger).d(logTag, "function = doConnect: " + deviceInfo.device.getAddress());
        ((LorvevelLogger) logger).d(logTag, "Transport: " + deviceInfo.transport);
        // 確保在重接GATT前，關閉裝置掃瞄
        stopCheckConnectable();
        // 建立新的GATT連線
        gatt=deviceInfo.device.connectGatt(context, false, gattCallback, deviceInfo.transport);
        if(gatt == null) {
            ((LorvevelLogger) logger).e(logTag, "error = connectGatt return null");
            return 3001;
        }

        return 0;
    }

    /**
     * Stops scanning, then posts an A2dpCheckTask for the device on the handler after
     * delayMsToNotifyConnectable (2000 ms); the post is not kept as a field, and
     * stopCheckConnectable cancels only timers.
     */
    public final void scheduleConnectableNotify(BluetoothDevice device) {
        stopCheckConnectable();
        ((LorvevelLogger) logger).d(logTag, "varibale = target bdAddr: " + device.getAddress());
        ((LorvevelLogger) logger).d(logTag, "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + delayMsToNotifyConnectable);
        handler.postDelayed(
                new A2dpCheckTask(this, 23, device),
                delayMsToNotifyConnectable // 毫秒
        );
    }

    /**
     * Returns 0 when Android accepted the discovery request, 3011 when discoverServices returned
     * false, and 3002 when there is no client or no connection; execTask treats any non-zero value
     * as failure.
     */
    public final int doDiscoverServices2() {
        ((LorvevelLogger) logger).d(logTag, "function = doDiscoverServices()");
        if(gatt == null) {
            ((LorvevelLogger) logger).e(logTag, "error = gatt is null");
            return 3002;
        }
        if(isConnected) {
            ((LorvevelLogger) logger).d(logTag, "state = discoverServices: " + gatt.getDevice().getAddress());
            if(gatt.discoverServices()) {
                return 0; // OK!
            }else{
                return 3011; // FAIL
            }
        } else {
            ((LorvevelLogger) logger).e(logTag, "error = gatt is not connected");
            return 3002;
        }
    }

    /**
     * The null check is on the argument, while the service list comes from the gatt field; the
     * thread runs on its own, and this method returns at once.
     */
    public final void doInitializeTxRx2(BluetoothGatt gatt) {
        ((LorvevelLogger) logger).d(logTag, "function = doInitializeTxRx()");
        if (gatt != null) {
            ((LorvevelLogger) logger).d(logTag, "variable = BDA: " + gatt.getDevice().getAddress());
            InitializeTxRxThread thread = new InitializeTxRxThread(LorvevelGattManager.this, this.gatt.getServices());
            thread.start();
        }
    }

    /**
     * Turns on notification both locally, with setCharacteristicNotification, and on the peer, by
     * writing ENABLE_NOTIFICATION_VALUE to the Client Characteristic Configuration descriptor. It
     * returns false when disconnected, when Android refuses either step, or when that descriptor
     * is missing. true only means Android accepted the descriptor write; the write result comes
     * back through gattCallback.
     */
    public final boolean doSetNotification2(NotifyParams notifyParams) {
        ((LorvevelLogger) logger).d(logTag, "function = doSetNotification()");
        // 確認連線
        if(!isConnected) {
            ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
            return false;
        }
        // 啟用特性通知
        if(!gatt.setCharacteristicNotification(notifyParams.characteristic, true)){
            ((LorvevelLogger) logger).e(logTag, "error = setCharacteristicNotification return false");
            return false;
        }
        //啟用descriptor通知
        BluetoothGattDescriptor descriptor = notifyParams.characteristic.getDescriptor(
                GattUuids.CLIENT_CHARACTERISTIC_CONFIG
        );
        if(descriptor == null){
            ((LorvevelLogger) logger).e(logTag, "error = getDescriptor return null");
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        //寫descriptor表示啟用特性
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // The owning characteristic's write type is set to WRITE_TYPE_DEFAULT for the descriptor
        // write and restored on both the failure and the success path, so later characteristic
        // writes keep their configured type.
        int previousWriteType=characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if(!gatt.writeDescriptor(descriptor)) {
            characteristic.setWriteType(previousWriteType);
            ((LorvevelLogger) logger).e(logTag, "error = writeDescriptor return false");
            return false;
        }
        characteristic.setWriteType(previousWriteType);
        return true;
    }

    /**
     * Queues a DISCONNECT for the current client and returns 0, or returns 3002 without queuing
     * when not connected; the client is only disconnected, and releasing it is left to closeGatt2.
     */
    @Override
    public final int close() {
        ((LorvevelLogger) logger).d(logTag, "function = close()");
        // 檢查GATT是否連線
        if (!isConnected) {
            ((LorvevelLogger) logger).d(logTag, "error = " + linkParams.address + " is not connected!");
            return 3002;
        } else {
            addTask(new GattTask(TaskType.DISCONNECT, gatt, null));
        }
        return 0;
    }

    /**
     * While holding the lock, starts the delayed scan only if none is running; if the lock is not
     * obtained, the request is skipped and only an exception would be logged.
     */
    @Override
    public final void startCheckConnectable() {
        ((LorvevelLogger) logger).d(logTag, "function = startCheckConnectable");
        ReentrantLock lock = this.lock;
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                if(!isScanning){
                    setLeScanning(true);
                }
            }
        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * While holding the lock, stops an active scan; doConnect and scheduleConnectableNotify both
     * call this before they act.
     */
    @Override
    public final void stopCheckConnectable() {
        ReentrantLock lock = this.lock;
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                if(isScanning){
                    setLeScanning(false);
                }
            }
        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Takes no lock itself; in this class it is called only from start/stopCheckConnectable, which
     * hold the lock. Enabling sets isScanning and posts a DelayedRunnable 100 ms later. Disabling
     * cancels the scan and connectable timers and their tasks, then stops the scan with
     * scanCallback. A call that matches the current state does nothing.
     */
    public final void setLeScanning(boolean enable) {
        if (enable && !isScanning) {
            isScanning = true;
            ((LorvevelLogger) logger).d(logTag, "variable = TIMEOUT_MS_OF_BLE_SCAN: " + bleScanTimeoutMs);
            handler.postDelayed(new DelayedRunnable(this, 1), 100);
        } else if (!enable && isScanning) {
            isScanning = false;
            if(scanTimer != null){
                scanTimer.cancel();
                scanTimer = null;
            }
            if(scanTask != null){
                scanTask.cancel();
                scanTask = null;
            }
            if(connectableTimer != null){
                connectableTimer.cancel();
                connectableTimer = null;
            }
            if(connectableTask != null){
                connectableTask.cancel();
                connectableTask = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((LorvevelLogger) logger).d(logTag, "state = stopLEAScan");
                // TIRAMISU is API 33; 240000 / 3000 gives scanCount = 80.
                scanCount = bleScanTimeoutMs / scanIntervalMs;
            }
            ((LorvevelLogger) logger).d(logTag, "state = stopLeScan");
            bleScanner.stopScan(scanCallback);
        }
    }

    /**
     * Full teardown under the lock: cancels the task timeout, disconnects then closes and drops
     * the client, and forgets the running task and every queued task. isConnected is not changed
     * here. Afterwards runningTask is null, so the next addTask starts at once. If the lock is not
     * obtained within 5000 ms, nothing is released.
     */
    public final void closeGatt2() {
        ReentrantLock lock = this.lock;
        ((LorvevelLogger) logger).d(logTag, "function = closeGatt()");
        try{
            if(lock.tryLock() || lock.tryLock(5000, TimeUnit.MILLISECONDS)){
                // 停止超時計時器
                if(timeoutTimer != null){
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                if(timeoutTask != null){
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                // 檢查 gatt 是否為 null，並釋放資源
                if (gatt != null) {
                    gatt.disconnect(); // 確保連接被斷開
                    gatt.close();
                    gatt = null;
                }
                runningTask = null;   // 確保任務引用被清除
                taskQueue.clear(); // 清空任務隊列
            }
        }catch (Exception e){
            ((LorvevelLogger) logger).e(e);
        }finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * The boolean from readRemoteRssi is ignored, so true only means a connection was open; the
     * RSSI value comes back through gattCallback.
     */
    private boolean doReadRemoteRssi(){
        ((LorvevelLogger) logger).d(logTag, "function = doReadRemoteRssi()");
        if(!isConnected){
            ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
            return false;
        }else {
            gatt.readRemoteRssi();
            return true;
        }
    }

    /**
     * Expects MtuParams in task.params; the boolean from requestMtu is ignored, and the negotiated
     * MTU comes back through gattCallback.
     */
    private boolean doSetMTU(GattTask task){
        MtuParams mtuParams = (MtuParams) task.params;
        ((LorvevelLogger) logger).d(logTag, "function = doSetMTU()");
        if(!isConnected){
            ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
            return false;
        }
        gatt.requestMtu(mtuParams.mtu);
        return true;
    }

    /**
     * Stores the bytes in the characteristic, logs them, then asks Android to write it with the
     * write type the characteristic already has. It returns false when disconnected or when either
     * Android call refuses.
     */
    public final boolean doWriteCharacteristic2(WriteParams writeParams){
        ((LorvevelLogger) logger).d(logTag, "function = doWriteCharacteristic()");
        if(!isConnected){
            ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
            return false;
        }else {
            BluetoothGattCharacteristic characteristic = writeParams.characteristic;
            if(!characteristic.setValue(writeParams.value)){
                ((LorvevelLogger) logger).e(logTag, "error = characteristic.setValue return false");
                return false;
            }
            StringBuilder builder = new StringBuilder("write = ");
            LogUtil.logBytes(writeParams.value, "", builder, (LorvevelLogger) logger, logTag);
            if(!gatt.writeCharacteristic(characteristic)){
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Requests the priority without checking the result and posts a DelayedRunnable on the handler
     * straight away; it returns false only when not connected.
     */
    public final boolean doSetConnectionPriority2(ConnectionPriorityParams connPriorParams){
        ((LorvevelLogger) logger).d(logTag, "function = doSetConnectionPriority()");
        if(!isConnected){
            ((LorvevelLogger) logger).e(logTag, "error = GATT is not connected");
            return false;
        }else {
            gatt.requestConnectionPriority(connPriorParams.priority);
            handler.post(new DelayedRunnable(this, 0));
            return true;
        }
    }

    /**
     * Listeners are cleared under the ListenerManager's monitor before scanning stops and close is
     * called; close queues DISCONNECT only when connected.
     */
    @Override
    public final void destroy() {
        ((LorvevelLogger) logger).d(logTag, "function = destroy()");
        ListenerManager manager = listenerManager;
        synchronized (manager) {
            manager.listenerMap.clear();
            manager.logger.d("GattListenerMgr", "state = Listener cleared");
        }
        stopCheckConnectable();
        close();
    }

    /**
     * Synchronized on this manager, which is a separate monitor from lock; when disconnected, the
     * request is only logged and dropped.
     */
    public final synchronized void setConnectionPriority2(int priority) {
        ((LorvevelLogger) logger).d(logTag, "function = setConnectionPriority(): priority: " + priority);
        if(!isConnected) {
            ((LorvevelLogger) logger).e(logTag, "error = " + linkParams.address + " is not connected!");
        } else {
            BluetoothGatt gatt_ = gatt;
            TaskType setConPriTask = TaskType.SET_CONNECTION_PRIORITY;
            ConnectionPriorityParams priorityParams = new ConnectionPriorityParams();
            priorityParams.priority = priority;
            GattTask task = new GattTask(setConPriTask, gatt_, priorityParams);
            addTask(task);
        }
    }

    /**
     * Returns 0 when queued, 3002 when not connected, and 3001 when connected but
     * writeCharacteristic is null; connection is checked first, so a disconnected manager with no
     * characteristic reports 3002.
     */
    @Override
    public final int write(byte[] sendBytes) {
        BluetoothGattCharacteristic characteristic = writeCharacteristic;

        return writeCharacteristic2(characteristic, sendBytes);
    }

    private synchronized int writeCharacteristic2(BluetoothGattCharacteristic characteristic, byte[] charValue) {
        int ret = 0;
        ((LorvevelLogger) logger).d(logTag, "function = writeCharacteristic()");

        if (isConnected) {
            BluetoothGatt gatt_ = gatt;
            GattTask task = null;
            if (characteristic != null) {
                final TaskType writeCharaTask = TaskType.WRITE_CHARACTERISTIC;
                final WriteParams writeParams = new WriteParams();
                writeParams.characteristic = characteristic;
                // The array reference is stored as given, and the bytes reach the characteristic
                // only when the task runs.
                writeParams.value = charValue;
                task = new GattTask(writeCharaTask, gatt_, writeParams);
            }

            if (task == null) {
                ((LorvevelLogger) logger).e(logTag, "error = write characteristic is null");
                return 3001;
            }
            addTask(task);

        } else {
            ((LorvevelLogger) logger).e(logTag, "error = " + linkParams.address + " is not connected!");
            ret = 3002;
        }

        return ret;
    }

    /**
     * Queues DISCOVER_SERVICES when connected; otherwise it only logs.
     */
    private synchronized void discoverServices2() {
        ((LorvevelLogger) logger).d(logTag, "function = discoverServices()");
        if(isConnected) {
            BluetoothGatt gatt_ = gatt;
            TaskType discoveryTask = TaskType.DISCOVER_SERVICES;
            GattTask task = new GattTask(discoveryTask, gatt_, null);
            addTask(task);
        }
        else {
            ((LorvevelLogger) logger).e(logTag, "error = " + linkParams.address + " is not connected!");
        }
    }

    /**
     * Clamps into 23..517 before queuing: 600 becomes 517, 10 becomes 23, and 247 is kept.
     */
    private synchronized void setMtu(int mtu) {
        ((LorvevelLogger) logger).d(logTag, "function = setMtu(): mtu: " + mtu);
        if(!isConnected) {
            ((LorvevelLogger) logger).e(logTag, "error = " + linkParams.address + " is not connected!");
        } else {
            BluetoothGatt gatt_ = gatt;
            if (mtu < ATT_MTU_MINIMUM)
                mtu = ATT_MTU_MINIMUM;
            if (mtu > ATT_MTU_MAXIMUM)
                mtu = ATT_MTU_MAXIMUM;
            TaskType setMtuTask = TaskType.SET_MTU;
            MtuParams mtuParams = new MtuParams();
            mtuParams.mtu = mtu;
            GattTask connTask = new GattTask(setMtuTask, gatt_, mtuParams);
            addTask(connTask);
        }
    }

    /**
     * 23 is the minimum ATT MTU in the Bluetooth Core specification; 517 is the upper bound setMtu
     * applies.
     */
    private static final int ATT_MTU_MINIMUM = 23;
    private static final int ATT_MTU_MAXIMUM = 517;
}

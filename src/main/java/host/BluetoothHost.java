/*
 * Manages one Bluetooth device link at the address given in ConnectParams. The constructor picks
 * an SPP or GATT physical layer by link type, builds an SppSession state machine on its own
 * HandlerThread, and registers a broadcast receiver. open, close, initialize and reopen do no link
 * work themselves: they only post numbered commands to the session's handler, which handles them
 * later on the session thread. send cuts data into chunks of maxPacketSize and posts each chunk to
 * the session as command 4. schedule and unlockScheduler drive the TxScheduler, which in turn
 * calls send. close3 tears down what the constructor set up.
 */
package host;

import buffer.PacketList;

import callback.HostCallback;

import link.ConnectParams;

import dispatch.PacketListenerMgr;

import lorvevel.gatt.LorvevelGattManager;

import packet.PacketQueue;
import state.HostState;

import app.callbacks.SppBase;

import app.media.io.ConnectionReceiver;

import records.LogRecords;

import ref.HostRef;

import fota.LongPacketTimer;

import app.spp.SppConnection;

import statemachine.SessionGattListener;
import lorvevel.anc.trigger.HandledState;
import lorvevel.anc.trigger.UnhandledState;
import statemachine.SessionState;
import statemachine.SessionEntry;
import statemachine.SppSession;
import lorvevel.anc.trigger.StateInfo;
import lorvevel.anc.trigger.StateMachine;

import app.lorvevel.handler.ListenerManager;

import text.StringUtil;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 核心类之一：管理物理传输层（SPP / GATT），处理接收线程和发送调度。
 */
public final class BluetoothHost extends Transport {
    /**
     * Receive thread. stopRxThread interrupts it, waits up to 1000 ms for it to end, and then sets
     * this field to null.
     */
    public LongPacketTimer rxThread;
    /**
     * Log tag. It starts as "GeneralHost", and the constructor then adds "_" and the device
     * address, so the logs of several hosts can be told apart.
     */
    public String tag;
    /**
     * Passed to the session as its transport field while the session is being built.
     */
    public final HostCallback callback;
    /**
     * The constructor registers this receiver for A2DP, LE audio and adapter state broadcasts, and
     * close3 unregisters it.
     */
    public final ConnectionReceiver bluetoothReceiver;
    /**
     * Receives every command and outgoing chunk. It is assigned only at the end of the
     * constructor, after the session has been started.
     */
    public final SppSession stateMachine;

    /**
     * Clears reopenFlag and posts command 3 only when the session handler exists. With a null
     * handler the call does nothing beyond clearing the flag.
     */
    @Override
    public final void initialize() {
        logger.d(this.tag, "function = init()");
        this.reopenFlag = false;
        SppSession.logger.d(this.stateMachine.tag, "function = init()");
        SppSession session = this.stateMachine;
        Handler handler = session.handler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 3));
        }
    }

    /**
     * Returns true only when both the session and the physical layer exist and the session's
     * isConnected is set. When the session is not connected, it logs the link type and the name of
     * the state on top of the session's state stack, which is the session's current state.
     */
    @Override
    public final boolean isConnected() {
        SppSession session = this.stateMachine;
        if (session == null || this.physical == null) {
            logger.d(this.tag, "state = mStateMachine or mPhysical is null");
            return false;
        } else if (session.isConnected) {
            return true;
        } else {
            String currentState = this.stateMachine.handler == null ? null : this.stateMachine.handler.stateStack[this.stateMachine.handler.stateStackTopIndex].state.getName();
            logger.d(this.tag, "variable = " + "currentState getLinkType: " + this.stateMachine.params.linkType);
            com.lorvevel.libcommon.CommonUtils.logConcatenated(logger, "variable = currentState is ", currentState, this.tag);
            return false;
        }
    }

    /**
     * Copies connectParams into the session before posting command 1, so the session has the
     * current parameters when it handles that command. A null handler still gives true. Any
     * exception is logged, reported to the state listeners as error 2002, and gives false.
     */
    @Override
    public final boolean open() {
        logger.d(this.tag, "function = " + "openBus()");
        logger.d(this.tag, "function = connect()");
        try {
            SppSession session = this.stateMachine;
            ConnectParams params = this.connectParams;
            SppSession.logger.d(session.tag, "function = connect()");
            session.params = params;
            Handler handler = session.handler;
            if (handler == null) {
                return true;
            }
            handler.sendMessage(Message.obtain(handler, 1));
            return true;
        } catch (Exception e) {
            logger.e(e);
            stateListenerMgr.notifyHostError(2002);
            return false;
        }
    }

    /**
     * Sets reopenFlag and then posts command 5 if the handler exists. The flag stays set until
     * initialize or close clears it.
     */
    @Override
    public final void reopen() {
        logger.d(this.tag, "function = reopen()");
        this.reopenFlag = true;
        SppSession.logger.d(this.stateMachine.tag, "function = reconnect()");
        SppSession session = this.stateMachine;
        Handler handler = session.handler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 5));
        }
    }

    /**
     * Clears the reopen flag and queues command 2. Unlike initialize and reopen, it goes through
     * sendMessage, which checks the handler itself.
     */
    @Override
    public final void close() {
        logger.d(this.tag, "function = " + "closeBus()");
        this.reopenFlag = false;
        SppSession.logger.d(this.stateMachine.tag, "function = disconnect()");
        SppSession session = this.stateMachine;
        session.sendMessage(Message.obtain(session.handler, 2));
    }

    /**
     * Synchronized, so two callers, including TxScheduler.dispatchNext, never split and drain the
     * shared packetQueue at the same time. Returns false if the link is not connected or the queue
     * mode is neither 0 nor 1. Otherwise it returns true once every queued chunk has been posted,
     * which does not mean it has been delivered.
     */
    @Override
    public final synchronized boolean send(byte[] originData) {
        if (!isConnected()) {
            logger.e(this.tag, "error = bus is not opened");
            return false;
        }
        PacketQueue queue = this.packetQueue;
        int chunkSize = this.maxPacketSize;
        int mode = queue.mode;
        // 按最大包长切分数据，仅模式 0 和 1 视为切分成功
        int length = originData.length;
        // Example: 250 bytes with chunkSize 100 give fullChunks 2 and remainder 50, so three
        // chunks are queued: [0,100), [100,200) and [200,250). Empty data queues nothing.
        // chunkSize must be above zero, or the division throws.
        int fullChunks = length / chunkSize;
        int remainder = length % chunkSize;
        int offset = 0;
        for (int index = 0; index < fullChunks; index++) {
            queue.addPacket(Arrays.copyOfRange(originData, offset, offset + chunkSize));
            offset += chunkSize;
        }
        if (remainder != 0) {
            queue.addPacket(Arrays.copyOfRange(originData, offset, offset + remainder));
        }
        // The result depends only on the mode read before splitting, not on the chunks just added.
        boolean parsed = mode == 0 || mode == 1;
        if (!parsed) {
            logger.e(this.tag, "error = failed in parseTxDataToPacket");
            return false;
        }
        // Works on the queue head in three steps: read it, post it, then remove it. Each step
        // takes the list's own lock, so the head stays in the queue until its message has been
        // posted.
        while (true) {
            int size;
            synchronized (this.packetQueue.packets) {
                size = this.packetQueue.packets.size();
            }
            if (size <= 0) {
                return true;
            }
            PacketQueue readQueue = this.packetQueue;
            byte[] packet;
            synchronized (readQueue.packets) {
                try {
                    packet = (byte[]) readQueue.packets.get(0);
                } catch (Exception e) {
                    readQueue.logger.e(e);
                    packet = null;
                }
            }
            // Each chunk becomes a message with what 4 and the chunk bytes as obj, and the session
            // thread handles it later.
            Message message = new Message();
            message.what = 4;
            message.obj = packet;
            this.stateMachine.sendMessage(message);
            PacketQueue removeQueue = this.packetQueue;
            synchronized (removeQueue.packets) {
                try {
                    removeQueue.packets.remove(0);
                } catch (Exception e) {
                    removeQueue.logger.e(e);
                }
            }
        }
    }

    /**
     * Teardown order: stop reading, drop all pending transmissions, destroy the session's physical
     * layer, quit the session's thread, then unregister the receiver registered in the constructor.
     * Any exception ends the sequence silently and skips the later steps.
     */
    @Override
    public final void close3() {
        try {
            stopRxThread();
            txScheduler.clear();
            SppSession session = this.stateMachine;
            SppSession.logger.d(session.tag, "function = destroy()");
            SppBase sessionPhysical = session.physical;
            if (sessionPhysical != null) {
                sessionPhysical.destroy();
            }
            SppSession.logger.d(session.tag, "state = destroy() done");
            if (session.handlerThread != null) {
                session.handlerThread.quit();
            }
            context.unregisterReceiver(this.bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the packet to the queue for its priority, and every case then calls dispatchNext.
     * dispatchNext sends nothing while an earlier packet is still waiting, so Middle and Low
     * packets may only queue here.
     */
    @Override
    public final void schedule(TxPacket packet) {
        TxScheduler scheduler = this.txScheduler;
        switch (packet.getPriority()) {
            case High: {
                // The packet is added before the lock is taken, so it is already queued when the
                // released wait lets dispatchNext pick.
                scheduler.highQueue.add(packet);
                synchronized (scheduler.lock) {
                    TxPacket current = scheduler.currentPacket;
                    // 同一锁定键的高优先级包到达时，结束当前包的等待
                    if (current != null && current.getLockerKey().equals(packet.getLockerKey())) {
                        Timer timer = scheduler.timeoutTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        scheduler.currentPacket = null;
                    }
                }
                break;
            }
            case Middle: {
                scheduler.middleQueue.add(packet);
                break;
            }
            case Low: {
                scheduler.lowQueue.add(packet);
                break;
            }
            default:
                break;
        }
        scheduler.dispatchNext();
    }

    /**
     * Releases the waiting packet only when lockerKey equals its key, cancels its timer, and
     * dispatches the next packet. With a different key, the wait and its 20000 ms timer keep
     * running. With no waiting packet, it only logs.
     */
    @Override
    public final void unlockScheduler(String lockerKey) {
        TxScheduler scheduler = this.txScheduler;
        synchronized (scheduler.lock) {
            TxPacket current = scheduler.currentPacket;
            if (current != null) {
                if (current.getLockerKey().equals(lockerKey)) {
                    Timer timer = scheduler.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    scheduler.currentPacket = null;
                    scheduler.dispatchNext();
                }
                return;
            }
            scheduler.logger.d("LorvevelTxScheduler", "state = mCurrentTxData is null");
        }
    }

    /**
     * Interrupts the receive thread and waits at most 1000 ms for it to end. The field is set to
     * null afterwards, even if join throws or the thread is still running.
     */
    public final void stopRxThread() {
        try {
            if (this.rxThread != null) {
                synchronized (this.rxThread) {
                    // Checked again after taking the thread's monitor, so the interrupt and join
                    // act on the same thread that was found non-null.
                    if (this.rxThread != null) {
                        logger.d(this.tag, "state = stopRxThread");
                        this.rxThread.interrupt();
                        this.rxThread.join(1000);
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
        this.rxThread = null;
    }

    /**
     * The order of steps matters here. The per-address logger is picked only after the scheduler
     * and both listener managers exist, so each of them is given it by hand. The physical layer is
     * chosen before the session is built, because the session stores it and registers its listener
     * on it. The receiver is registered last.
     */
    public BluetoothHost(Context context, ConnectParams paramMap, Handler handler) {
        this.enabled = true;
        // The host reference given to the scheduler, which later uses it to call send on this
        // host.
        HostRef hostRef = new HostRef(this, 29);
        this.context = context;
        this.logger = LorvevelLogger.getInstance();
        this.primaryList = new PacketList(5000);
        this.secondaryList = new PacketList(5000);
        TxScheduler scheduler = new TxScheduler();
        scheduler.logger = LorvevelLogger.getInstance();
        scheduler.highQueue = new ConcurrentLinkedQueue<>();
        scheduler.middleQueue = new ConcurrentLinkedQueue<>();
        scheduler.lowQueue = new ConcurrentLinkedQueue<>();
        // Starting credits are 10, 5 and 1. dispatchNext resets a queue's credit to the same value
        // each time it picks from that queue.
        scheduler.highCredit = 10;
        scheduler.middleCredit = 5;
        scheduler.lowCredit = 1;
        scheduler.lock = new Object();
        scheduler.hostRef = hostRef;
        this.txScheduler = scheduler;
        // The chunk queue that send fills and drains. Its mode decides whether send reports
        // success.
        this.packetQueue = new PacketQueue(0);
        ListenerManager stateListeners = new ListenerManager(3);
        stateListeners.logger = LorvevelLogger.getInstance();
        stateListeners.listenerMap = new ConcurrentHashMap<>();
        this.stateListenerMgr = stateListeners;
        PacketListenerMgr packetListeners = new PacketListenerMgr();
        packetListeners.logger = LorvevelLogger.getInstance();
        packetListeners.listeners = new ConcurrentHashMap<>();
        this.packetListenerMgr = packetListeners;
        tag = "GeneralHost";
        this.callback = new HostCallback(this, 24);
        this.bluetoothReceiver = new ConnectionReceiver(this, 6);
        this.connectParams = paramMap;
        this.maxPacketSize = paramMap.maxPacketSize;
        // A logger chosen by device address. It replaces the default logger in the host, both
        // listener managers and the scheduler.
        LorvevelLogger hostLogger = LorvevelLoggerMgr.getInstance().getLogger(this.connectParams.address);
        this.logger = hostLogger;
        stateListeners.logger = hostLogger;
        packetListeners.logger = hostLogger;
        scheduler.logger = hostLogger;
        hostLogger.d(tag, "variable = " + "bdAddr: " + this.connectParams.address + "; " + "linkType: " + paramMap.linkType);
        tag = "GeneralHost" + "_" + this.connectParams.address;
        this.logger.d(tag, "rename TAG");
        // Only SPP and GATT_LE get a physical layer. Other link types leave it null, so isConnected()
        // is always false and close3 skips destroy.
        switch (paramMap.linkType) {
            // Sets up the SPP connection with checkPeriodMs 6000, maxCheckCount 40, notifyDelayMs
            // 2000 and the default adapter. The connection registers its own A2DP receiver, and a
            // failure there is only logged, so construction goes on.
            case SPP: {
                SppConnection spp = new SppConnection(2);
                spp.bluetoothAdapter = null;
                spp.socket = null;
                spp.connectedThread = null;
                spp.lock = new Object();
                spp.checkPeriodMs = 6000;
                spp.maxCheckCount = 40;
                spp.notifyDelayMs = 2000;
                spp.connectionErrorCount = 0;
                io.flutter.plugin.editing.i_2 listenerHolder = new io.flutter.plugin.editing.i_2();
                listenerHolder.a = new ConcurrentHashMap<>();
                spp.listeners = listenerHolder;
                ConnectionReceiver a2dpReceiver = spp.receiver = new ConnectionReceiver(spp, 7);
                spp.handler = handler;
                spp.context = context;
                spp.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    IntentFilter a2dpFilter = new IntentFilter();
                    a2dpFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                    context.registerReceiver(a2dpReceiver, a2dpFilter);
                } catch (Exception e) {
                    ((LorvevelLogger) spp.logger).e(e);
                }
                this.physical = spp;
                break;
            }
            case GATT_LE:
                // The GATT manager gets the handler that the caller passed to this constructor.
                this.physical = new LorvevelGattManager(context, handler);
                break;
            default:
                break;
        }
        setState(HostState.H4);
        this.packetQueue.logger = this.logger;

        // 构建状态机
        String name = this.connectParams.address;
        SppBase sessionPhysical = this.physical;
        HostCallback sessionCallback = this.callback;
        SppSession session = new SppSession();
        (session.handlerThread = new HandlerThread(name)).start();
        Looper looper = session.handlerThread.getLooper();
        session.name = name;
        StateMachine smHandler = new StateMachine(looper);
        smHandler.debug = false;
        LogRecords logRecords = new LogRecords(0);
        logRecords.records = new Vector<>();
        logRecords.maxSize = 20;
        logRecords.count = 0;
        smHandler.logRecords = logRecords;
        // -1 marks the state stack as empty until the start-up code below fills it.
        smHandler.stateStackTopIndex = -1;
        // The halting and quitting states are added to the handler before any of the six session
        // states.
        HandledState haltingState = smHandler.haltingState = new HandledState(smHandler);
        UnhandledState quittingState = smHandler.quittingState = new UnhandledState();
        smHandler.stateInfoMap = new HashMap<>();
        smHandler.hasQuit = false;
        smHandler.deferredMessages = new ArrayList<>();
        smHandler.stateMachine = session;
        smHandler.addState(haltingState);
        smHandler.addState(quittingState);
        session.handler = smHandler;
        session.tag = "LorvevelStateMachine";
        SessionState idleState = new SessionState(session, 3);
        session.idleState = idleState;
        SessionState connectingState = session.connectingState = new SessionState(session, 2);
        SessionState connectedState = session.connectedState = new SessionState(session, 1);
        SessionState disconnectingState = session.disconnectingState = new SessionState(session, 5);
        SessionState initializedState = session.initializedState = new SessionState(session, 0);
        SessionState reconnectingState = session.reconnectingState = new SessionState(session, 4);
        // The session starts out not connected, with maxRetry set to 2.
        session.maxRetry = 2;
        session.isConnected = false;
        SessionEntry sppListener = new SessionEntry(session);
        SessionGattListener gattListener = new SessionGattListener(session);
        session.physical = sessionPhysical;
        session.transport = sessionCallback;
        session.addState(idleState);
        session.addState(connectingState);
        session.addState(connectedState);
        session.addState(disconnectingState);
        session.addState(reconnectingState);
        session.addState(initializedState);
        // The idle state is the first one the session enters.
        session.handler.initialState = idleState;
        // 向物理层注册状态机的事件监听
        if (sessionPhysical instanceof SppConnection) {
            io.flutter.plugin.editing.i_2 holder = ((SppConnection) sessionPhysical).listeners;
            synchronized (holder) {
                if (!((ConcurrentHashMap) holder.a).contains("LorvevelStateMachine")) {
                    ((ConcurrentHashMap) holder.a).put("LorvevelStateMachine", sppListener);
                }
            }
        } else if (sessionPhysical instanceof LorvevelGattManager) {
            // For GATT, the session tag becomes "LorvevelStateMachine_" followed by the address,
            // and that tag is the key the listener is stored under. For SPP, the key is the plain
            // "LorvevelStateMachine".
            String sessionTag = StringUtil.concat("LorvevelStateMachine_", name);
            session.tag = sessionTag;
            SppSession.logger.d(sessionTag, "rename TAG");
            ListenerManager gattListenerMgr = ((LorvevelGattManager) sessionPhysical).listenerManager;
            synchronized (gattListenerMgr) {
                if (sessionTag != null && !gattListenerMgr.listenerMap.contains(sessionTag)) {
                    gattListenerMgr.listenerMap.put(sessionTag, gattListener);
                    gattListenerMgr.logger.d("GattListenerMgr", "state = Listener added: ".concat(sessionTag));
                    gattListenerMgr.logger.d("GattListenerMgr", "variable = Listener count = " + gattListenerMgr.listenerMap.size());
                }
            }
        }
        // 启动状态机：按最大层级深度建立状态栈并进入初始状态
        StateMachine startHandler = session.handler;
        if (startHandler != null) {
            HashMap stateInfoMap = startHandler.stateInfoMap;
            // The stacks are sized to the longest parent chain among all added states. A state
            // with no parent counts 1, and a state with one parent counts 2.
            int maxDepth = 0;
            for (StateInfo info : (Collection<StateInfo>) stateInfoMap.values()) {
                int depth = 0;
                while (info != null) {
                    info = info.parent;
                    depth++;
                }
                if (maxDepth < depth) {
                    maxDepth = depth;
                }
            }
            startHandler.stateStack = new StateInfo[maxDepth];
            startHandler.tempStateStack = new StateInfo[maxDepth];
            StateInfo current = (StateInfo) stateInfoMap.get(startHandler.initialState);
            int count = 0;
            // Fills tempStateStack from the initial state up through its parents, child first.
            // tempStateStackCount ends as the chain length, for example 1 for a state with no
            // parent. The stack is then passed to moveTempStateStack with the top index reset to
            // -1.
            while (true) {
                startHandler.tempStateStackCount = count;
                if (current == null) {
                    break;
                }
                startHandler.tempStateStack[count] = current;
                current = current.parent;
                count++;
            }
            startHandler.stateStackTopIndex = -1;
            startHandler.moveTempStateStack();
            // At the front of the queue, so the -2 init message precedes every command queued
            // later by open(), initialize() and the others.
            startHandler.sendMessageAtFrontOfQueue(startHandler.obtainMessage(-2, StateMachine.initToken));
        }
        // SppSession.logger is static, so this host's logger becomes the one that every session
        // writes to.
        this.stateMachine = session;
        SppSession.logger = this.logger;
        // The three broadcast actions this host listens for. close3 unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(this.bluetoothReceiver, intentFilter);
    }
}

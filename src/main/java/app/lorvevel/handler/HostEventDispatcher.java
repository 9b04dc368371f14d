/*
 * Routes each host-link callback (connected, initialized, disconnected, error,
 * waiting-connectable) to one of several managers by casting the single target object to the class
 * that the int type selects. The type is fixed at construction. On connect, branches usually move
 * the manager's transport to HostState.H4 and initialize it. On initialization they send a pending
 * cancel, resume an interrupted update or drop queued stages. On disconnect they stop timers and
 * drop stages, then either reopen the link when the manager's flags show work should continue or
 * report an abnormal disconnect. Flags cleared in one callback steer the next, and
 * CommandPacket.fotaActive and Lorvevel1562FotaMgr.appListenerPending are static, so their resets
 * reach beyond one manager.
 */
package app.lorvevel.handler;

import lorvevel.device.control.AB1568FotaControl;
import lorvevel.device.control.AB1568RelayFotaControl;
import lorvevel.device.control.LorvevelSdkManager;
import lorvevel.device.control.FlowType;
import lorvevel.device.control.DeviceConnector;
import lorvevel.device.control.FlowRequest;
import lorvevel.device.control.FotaPartnerWrapper;
import lorvevel.device.control.FotaListener;
import lorvevel.device.control.ResponseListener;

import mmi.MmiManager;
import app.anc.AncManager;

import packet.CommandPacket;
import fota.RaceFotaManager;
import fota1562.Lorvevel1562FotaMgr;
import fota1562stage.Race1562Stage;
import fota1562types.DeviceRole;
import fota1562types.DualState;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import fota2.FotaManager;
import fota2.RelayCommitTask;
import fota2.RelayFotaManager;
import packet.CommandPacket;
import constant.FotaError;
import constant.FotaStage;
import host.HostStateListener;
import host.Transport;
import connection.ConnectionFactory;
import mmi.DeviceShareMgr;
import state.HostState;
import logging.LogUtil;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import android.bluetooth.BluetoothAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

// 根据 type 把宿主连接状态回调分派给对应的管理器。
public final class HostEventDispatcher implements HostStateListener {

    /**
     * Selects the branch in every callback, and so the class that target is cast to. Types 6 and 9
     * and any unlisted value are handled as MmiManager.
     */
    private final int type;
    // 通用宿主对象：解包分支按具体类型强转。
    private final Object target;

    /**
     * target must match type: 0 PeqManager, 1 RaceFotaManager, 2 DeviceConnector, 3
     * Lorvevel1562FotaMgr, 4 FotaManager, 5 RelayFotaManager, 7 AncManager, 8 DeviceShareMgr, others
     * MmiManager. A mismatch throws ClassCastException at the first callback that casts it.
     */
    public HostEventDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    private void stubA() {}
    private void stubB() {}
    private void stubC() {}
    private void stubD() {}
    private void stubE() {}
    private void stubF(int value) {}
    private void stubG(int value) {}
    private void stubH(int value) {}
    private void stubI(int value) {}
    private void stubJ(int value) {}
    private void stubK(int value) {}
    private void stubL() {}
    private void stubM() {}
    private void stubN() {}
    private void stubO() {}
    private void stubP() {}
    private void stubQ() {}
    private void stubR() {}
    private void stubS() {}
    private void stubT() {}
    private void stubU() {}

    /**
     * For types 1 to 5 and 8, the branch's transport field is set to HostState.H4 before
     * initialize is called on it. Type 0 and types 6, 7, 9 and any unlisted value do nothing here;
     * types 6 to 9 and default move to H4 in onHostInitialized instead.
     */
    @Override
    public void onHostConnected() {
        Object owner = target;
        switch (type) {
            case 0:
                break;
            case 1: {
                RaceFotaManager manager = (RaceFotaManager) owner;
                manager.transport.setState(HostState.H4);
                manager.transport.initialize();
                break;
            }
            case 2: {
                DeviceConnector connector = (DeviceConnector) owner;
                LorvevelSdkManager session = connector.session;
                ReentrantLock lock = session.flowLock;
                LorvevelLogger logger = session.logger;
                logger.d("LorvevelSDK", "function = initMgr-begin");
                try {
                    // The first tryLock takes the lock at once if it is free; otherwise the second
                    // call waits up to 3000 ms. If both fail, the reset below is skipped with no
                    // log, and an InterruptedException from the wait lands in the catch.
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // Managers are destroyed before every per-chip control reference is nulled
                        // and chipType goes back to UNKNOWN with isChipInitialized false, so the
                        // next chip lookup starts from nothing.
                        session.destroyManagers();
                        session.ab155xDeviceControl = null;
                        session.ab1562DeviceControl = null;
                        session.ab1568DeviceControl = null;
                        session.peqControl = null;
                        session.ab158xDeviceControl = null;
                        session.commonControl = null;
                        session.chipType = ChipType.UNKNOWN;
                        session.isChipInitialized = false;
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    // Unlock runs only when this thread holds the lock, which covers the path
                    // where both tryLock calls failed.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
                logger.d("LorvevelSDK", "function = initMgr-end");
                // The same session's flowLock is taken a second time, in its own try block, to
                // empty the flow queue and drop the running flow. A failed manager reset above
                // does not stop this reset.
                LorvevelSdkManager flowSession = connector.session;
                ReentrantLock flowLock = flowSession.flowLock;
                LorvevelLogger flowLogger = flowSession.logger;
                flowLogger.d("LorvevelSDK", "function = initFlowQueue-begin");
                try {
                    if (flowLock.tryLock() || flowLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        flowSession.flowQueue.clear();
                        flowSession.runningFlow = null;
                    }
                } catch (Exception e) {
                    flowLogger.e(e);
                } finally {
                    if (flowLock.isHeldByCurrentThread()) {
                        flowLock.unlock();
                    }
                }
                flowLogger.d("LorvevelSDK", "function = initFlowQueue-end");
                ConnectionFactory factory = connector.connectionFactory;
                String targetAddr = connector.device.getTargetAddr();
                // The transport is found by the connector's target address. An address that fails
                // BluetoothAdapter.checkBluetoothAddress, or one with no entry in transportMap, is
                // only logged, and then no transport is initialized.
                boolean checkBluetoothAddress = BluetoothAdapter.checkBluetoothAddress(targetAddr);
                LorvevelLogger linkerLogger = (LorvevelLogger) factory.logger;
                if (!checkBluetoothAddress) {
                    linkerLogger.e("LorvevelLinker", "error = not a valid Bluetooth address: " + targetAddr);
                } else {
                    HashMap transports = (HashMap) factory.transportMap;
                    if (!transports.containsKey(targetAddr)) {
                        linkerLogger.e("LorvevelLinker", "error = not a connected device: " + targetAddr);
                    } else {
                        ((Transport) transports.get(targetAddr)).initialize();
                    }
                }
                return;
            }
            case 3: {
                Lorvevel1562FotaMgr manager = (Lorvevel1562FotaMgr) owner;
                manager.logger.d("Airoha1562FotaMgr", "onHostConnected");
                manager.scheduler.setState(HostState.H4);
                manager.scheduler.initialize();
                return;
            }
            case 4: {
                FotaManager manager = (FotaManager) owner;
                manager.logger.d("AirohaFotaMgr1568", "function = onHostConnected()");
                manager.device.setState(HostState.H4);
                manager.device.initialize();
                return;
            }
            case 5: {
                RelayFotaManager manager = (RelayFotaManager) owner;
                manager.logger.d("AirohaFotaMgr1568Relay", "function = onHostConnected()");
                manager.connection.setState(HostState.H4);
                manager.connection.initialize();
                return;
            }
            case 8: {
                DeviceShareMgr manager = (DeviceShareMgr) owner;
                manager.logger.d("LorvevelMmiMgr", "onHostConnected");
                manager.transport.setState(HostState.H4);
                manager.transport.initialize();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Once the link is initialized, the FOTA types (1, 3, 4, 5) decide from flags left by earlier
     * calls whether to cancel, resume or wait. The connector queues its first request. Type 0 only
     * sets H4, and types 6 to 9 and default set H4 and drop any queued stages.
     */
    @Override
    public void onHostInitialized() {
        switch (type) {
            case 0:
                ((ChipRegisterConfig) target).scheduler.setState(HostState.H4);
                return;
            case 1: {
                RaceFotaManager manager = (RaceFotaManager) target;
                // Stages left from the previous link were dropped when it went down (onHostDisconnected).
                // A pending cancel wins over everything else. Clearing the commit and pre-query
                // flags keeps a later initialization from resuming the commit.
                if (manager.cancelPending) {
                    manager.queueCancelStage();
                    manager.cancelPending = false;
                    manager.commitArmed = false;
                    manager.skipTwsBattery = false;
                } else if ((manager.stageQueue != null) && !manager.stageQueue.isEmpty()) {
                    manager.logger.d("LorvevelRaceFotaMgr", "mStagesQueue is not empty");
                    manager.startRspTimer(2000);
                } else if (manager.commitArmed || manager.pendingFlag || manager.running) {
                    if (manager.commitArmed) {
                        manager.skipTwsBattery = true;
                    }
                    manager.queryAfterConnected2();
                    manager.commitArmed = false;
                }
                break;
            }
            case 2: {
                DeviceConnector connector = (DeviceConnector) target;
                connector.logger.d("LorvevelConnector", "function = onHostInitialized");
                connector.session.getCommonControl();
                ResponseListener listener = connector.chipNameListener;
                // The first request after initialization asks for the chip name, and its reply
                // goes to chipNameListener.
                FlowRequest request = new FlowRequest(FlowType.GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING, listener);
                LorvevelSdkManager.INSTANCE.addFlow(request);
                break;
            }
            case 3: {
                Lorvevel1562FotaMgr manager = (Lorvevel1562FotaMgr) target;
                manager.logger.d("Airoha1562FotaMgr", "onHostInitialized");
                // The 1562 manager follows the type 1 order without a cancel check: queued stages
                // restart the 2000 ms response timer. Otherwise the static Race1562Stage.completed
                // or appListenerPending flag triggers a query, which is queryDualStates in dual
                // mode and queryAfterConnected otherwise.
                if ((manager.stageQueue != null) && !manager.stageQueue.isEmpty()) {
                    manager.logger.d("Airoha1562FotaMgr", "mStagesQueue is not empty");
                    manager.startRspTimer(2000);
                } else if (Race1562Stage.completed || Lorvevel1562FotaMgr.appListenerPending) {
                    manager.logger.d("Airoha1562FotaMgr", "queryAfterConnected()");
                    if (manager.dualMode) {
                        manager.queryDualStates();
                    } else {
                        manager.queryAfterConnected();
                    }
                }
                break;
            }
            case 4: {
                FotaManager manager = (FotaManager) target;
                manager.logger.d("AirohaFotaMgr1568", "function = onHostInitialized()");
                // A pending cancel sends the cancel command and clears cancelPending,
                // mSwitchingRole and pollingActive, so none of them can cause a resume on a later
                // initialization.
                if (manager.cancelPending) {
                    manager.startSendCancelCmd2();
                    manager.cancelPending = false;
                    manager.mSwitchingRole = false;
                    manager.pollingActive = false;
                } else {
                    // The FOTA thread restarts when a commit was waiting for states, a role switch
                    // was under way or polling was active. A role switch is first reported to
                    // listeners as a successful commit. mSwitchingRole is cleared whether or not
                    // the thread starts.
                    if ((manager.waitingForStates && manager.doingCommit) || manager.mSwitchingRole || manager.pollingActive) {
                        if (manager.mSwitchingRole) {
                            manager.notifyCommitSuccess();
                        }
                        FotaManager.startFotaThread(manager);
                    }
                    manager.mSwitchingRole = false;
                }
                break;
            }
            case 5: {
                RelayFotaManager manager = (RelayFotaManager) target;
                manager.logger.d("AirohaFotaMgr1568Relay", "function = onHostInitialized()");
                // The relay manager mirrors type 4: a cancel also clears fotaInProgress. Otherwise
                // a commit awaiting a response, or an active FOTA, resumes on a new thread running
                // RelayCommitTask with argument 0.
                if (manager.cancelPending) {
                    manager.startSendCancel();
                    manager.cancelPending = false;
                    manager.fotaInProgress = false;
                } else if ((manager.rspPending && manager.committing) || manager.fotaInProgress) {
                    Thread commitThread = new Thread(new RelayCommitTask(manager, 0));
                    commitThread.start();
                }
                break;
            }
            case 6: {
                MmiManager manager = (MmiManager) target;
                manager.transport.setState(HostState.H4);
                try {
                    // Here the wait is up to 5000 ms. If the lock is still not obtained, the stage
                    // queue and currentStage are left as they were.
                    if (manager.taskLock.tryLock() || manager.taskLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        manager.stageQueue.clear();
                        manager.currentStage = null;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                } finally {
                    if (manager.taskLock.isHeldByCurrentThread()) {
                        manager.taskLock.unlock();
                    }
                }
                break;
            }
            case 7: {
                AncManager manager = (AncManager) target;
                // The ANC manager uses the same try-lock, clear and unlock steps as type 6, with
                // pollLock and a 5000 ms wait.
                manager.deviceConnection.setState(HostState.H4);
                try {
                    if (manager.pollLock.tryLock() || manager.pollLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        manager.stageQueue.clear();
                        manager.currentStage = null;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                } finally {
                    if (manager.pollLock.isHeldByCurrentThread()) {
                        manager.pollLock.unlock();
                    }
                }
                break;
            }
            case 8: {
                DeviceShareMgr manager = (DeviceShareMgr) target;
                // Setting H4 and clearing the queue share one try block, so an exception from
                // setState also skips the clear and is only logged.
                try {
                    manager.transport.setState(HostState.H4);
                    manager.queue.clear();
                    manager.currentStage = null;
                } catch (Exception e) {
                    manager.logger.e(e);
                }
                break;
            }
            case 9: {
                // Type 9 and every unlisted type run the same reset as type 6.
                MmiManager manager = (MmiManager) target;
                manager.transport.setState(HostState.H4);
                try {
                    if (manager.taskLock.tryLock() || manager.taskLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        manager.stageQueue.clear();
                        manager.currentStage = null;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                } finally {
                    if (manager.taskLock.isHeldByCurrentThread()) {
                        manager.taskLock.unlock();
                    }
                }
                break;
            }
            default: {
                MmiManager manager = (MmiManager) target;
                manager.transport.setState(HostState.H4);
                try {
                    if (manager.taskLock.tryLock() || manager.taskLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                        manager.stageQueue.clear();
                        manager.currentStage = null;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                } finally {
                    if (manager.taskLock.isHeldByCurrentThread()) {
                        manager.taskLock.unlock();
                    }
                }
                break;
            }
        }
    }

    /**
     * On disconnect, each branch stops its timers and drops queued stages where it has them. It
     * then reopens the link when the manager's flags show a procedure should continue; otherwise
     * it reports an abnormal disconnect or does nothing.
     */
    @Override
    public void onHostDisconnected() {
        switch (type) {
            case 0: {
                ChipRegisterConfig manager = (ChipRegisterConfig) target;
                LorvevelLogger logger = manager.logger;
                // For type 0 the scheduler's reopen flag is logged and, when set, the scheduler is
                // reopened; nothing is cleared.
                LogUtil.logWithFlag(new StringBuilder("onHostDisconnected reopen flag: "), manager.scheduler.reopenFlag, logger, "LorvevelPeqMgr");
                Transport transport = manager.scheduler;
                if (transport.reopenFlag) {
                    transport.reopen();
                }
                break;
            }
            case 1: {
                RaceFotaManager manager = (RaceFotaManager) target;
                manager.logger.d("LorvevelRaceFotaMgr", "onHostDisconnected");

                // Timers are stopped and stages dropped before the reopen decision, so
                // onHostInitialized finds an empty queue unless stages are queued after this
                // point.
                manager.stopPingTimerTask();
                manager.stopLongPacketTimer2();
                manager.stopRspRelatedTimer();
                // CommandPacket.fotaActive is static, so this reset affects every sender, not just
                // this manager.
                CommandPacket.fotaActive = false;
                if (manager.stageQueue != null) {
                    manager.logger.d("LorvevelRaceFotaMgr", "clear mStagesQueue");
                    manager.stageQueue.clear();
                    manager.currentStage = null;
                }

                // An armed commit or pendingFlag reopens the transport, and onHostInitialized then
                // resumes through queryAfterConnected2. Otherwise running is cleared and
                // ABNORMALLY_DISCONNECTED is reported at stage None.
                if (manager.commitArmed || manager.pendingFlag) {
                    manager.transport.reopen();
                } else {
                    manager.running = false;
                    manager.callback.notifyError2(FotaStage.None, FotaError.ABNORMALLY_DISCONNECTED);
                }

                break;
            }
            case 2: {
                DeviceConnector connector = (DeviceConnector) target;
                // Status 1022 is reported before either path below runs.
                connector.notifyConnectionStatus(1022);
                if (connector.pending) {
                    // it would like to reopen the link. in this case, you do not need to destroyManagers
                    connector.connectionFactory.getTransport(connector.device.getTargetAddr()).reopen();
                } else {
                    // Without a pending reopen, the managers are destroyed first, and then the
                    // transport for the target address is closed if getTransport returns one.
                    connector.session.destroyManagers();
                    if (connector.connectionFactory.getTransport(connector.device.getTargetAddr()) != null) {
                        connector.connectionFactory.getTransport(connector.device.getTargetAddr()).close();
                    }
                }
                break;
            }
            case 3: {
                Lorvevel1562FotaMgr manager = (Lorvevel1562FotaMgr) target;
                manager.logger.d("Airoha1562FotaMgr", "onHostDisconnected");
                // After clearState, a completed update logs onCompleted for each non-null partner
                // listener. It then either reopens the scheduler when a restart is needed, or
                // resets role and dual state to UNKNOWN and clears appListenerPending.
                manager.clearState();
                if (Race1562Stage.completed) {
                    ListenerManager exListenerMgr = manager.exListenerMgr;
                    exListenerMgr.logger.d("LorvevelFotaExListenerMgr", "notifyCompleted");
                    for (FotaPartnerWrapper listener : (Collection<FotaPartnerWrapper>) exListenerMgr.listenerMap.values()) {
                        if (listener != null) {
                            listener.control.logger.d("AB1562FotaControl", "function = onCompleted");
                        }
                    }
                    boolean needRestart = manager.mNeedRestartProc;
                    if (!needRestart) {
                        manager.mMainDeviceRole = DeviceRole.UNKNOWN;
                        manager.mDualState = DualState.UNKNOWN;
                    }
                    if (needRestart) {
                        manager.scheduler.reopen();
                    } else {
                        Lorvevel1562FotaMgr.appListenerPending = false;
                    }
                } else if (Lorvevel1562FotaMgr.appListenerPending) {
                    Lorvevel1562FotaMgr.appListenerPending = false;
                    manager.logger.d("Airoha1562FotaMgr", "notifyAppListenerUnexptedDisconencted");
                    manager.listenerMgr.notifyError(FotaImage.None, FotaPartition.ABNORMALLY_DISCONNECTED);
                }
                break;
            }
            case 4: {
                FotaManager manager = (FotaManager) target;
                manager.logger.d("AirohaFotaMgr1568", "function = onHostDisconnected()");
                // Timers stop and stages drop first. The two flags logged next choose between
                // reopening the link and reporting an error.
                manager.stopPingTimerTask2();
                manager.stopRespTimers();
                manager.stopLongPacketTimer();
                if (manager.stageQueue != null) {
                    manager.logger.d("AirohaFotaMgr1568", "state = clear mStagesQueue");
                    manager.stageQueue.clear();
                    manager.currentStage = null;
                }
                LogUtil.logWithFlag(new StringBuilder("variable = mIsDoingRoleSwitch: "), manager.mSwitchingRole, manager.logger, "AirohaFotaMgr1568");
                LogUtil.logWithFlag(new StringBuilder("variable = mIsDoingCommit: "), manager.doingCommit, manager.logger, "AirohaFotaMgr1568");
                // During a commit every listener is interrupted. The link is reopened only if the
                // commit was waiting for states, which onHostInitialized then resumes through
                // startFotaThread; otherwise polling is switched off.
                if (manager.doingCommit) {
                    for (FotaListener listener : (List<FotaListener>) manager.listeners) {
                        if (listener != null) {
                            listener.interrupt();
                        }
                    }
                    if (manager.waitingForStates) {
                        manager.device.reopen();
                    } else {
                        manager.pollingActive = false;
                    }
                } else if (manager.mSwitchingRole) {
                    manager.logger.d("AirohaFotaMgr1568", "function = notifyRHO");
                    for (FotaListener listener : (List<FotaListener>) manager.listeners) {
                        if (listener != null) {
                            switch (listener.type) {
                                case 0:
                                    ((AB1568FotaControl) listener.target).mLogger.d("AB1568FotaControl", "function = onRhoNotification");
                                    break;
                                default:
                                    ((AB1568RelayFotaControl) listener.target).logger.d("AB1568RelayFotaControl", "function = onRhoNotification");
                                    break;
                            }
                        }
                    }
                    manager.device.reopen();
                } else if (manager.pollingActive) {
                    // An active poll ends in an error report only when neither a commit nor a role
                    // switch is under way.
                    manager.pollingActive = false;
                    // CommandPacket.fotaActive is static and shared, and it is reset before the error is
                    // reported.
                    CommandPacket.fotaActive = false;
                    manager.notifyError(fota2.FotaError.ABNORMALLY_DISCONNECTED);
                }
                break;
            }
            case 5: {
                RelayFotaManager manager = (RelayFotaManager) target;
                manager.logger.d("AirohaFotaMgr1568Relay", "function = onHostDisconnected()");
                // These are the same steps as type 4 without the role-switch branch, which is why
                // the role-switch log always prints false.
                manager.stopPingTimer();
                manager.cancelRespTimers();
                manager.stopLongPacketTimer();

                if (manager.stageQueue != null) {
                    manager.logger.d("AirohaFotaMgr1568Relay", "state = clear mStagesQueue");
                    manager.stageQueue.clear();
                    manager.currentStage = null;
                }

                manager.logger.d("AirohaFotaMgr1568Relay", "variable = mIsDoingRoleSwitch: false");
                LogUtil.logWithFlag(new StringBuilder("variable = mIsDoingCommit: "), manager.committing, manager.logger, "AirohaFotaMgr1568Relay");
                if (manager.committing) {
                    for (FotaListener listener : (List<FotaListener>) manager.listeners) {
                        if (listener != null) {
                            listener.interrupt();
                        }
                    }
                    // rspPending chooses reopen, which matches the rspPending and committing check
                    // that resumes the commit in onHostInitialized; otherwise fotaInProgress is
                    // cleared.
                    if (manager.rspPending) {
                        manager.connection.reopen();
                    } else {
                        manager.fotaInProgress = false;
                    }
                } else if (manager.fotaInProgress) {
                    manager.fotaInProgress = false;
                    CommandPacket.fotaActive = false;
                    manager.notifyError(fota2.FotaError.ABNORMALLY_DISCONNECTED);
                }
                break;
            }
            case 6: {
                MmiManager manager = (MmiManager) target;
                manager.logger.d("LorvevelMmiMgr", "onHostDisconnected reopen flag: " + manager.transport.reopenFlag);
                // The MMI types stop the response timer and reopen only when reopenFlag is set.
                // Their queued stages are dropped later, in onHostInitialized.
                manager.stopRspTimer();
                if (manager.transport.reopenFlag) {
                    manager.transport.reopen();
                }
                break;
            }
            case 7: {
                AncManager manager = (AncManager) target;
                manager.logger.d("LorvevelAncMgr", "onHostDisconnected reopen flag: " + manager.deviceConnection.reopenFlag);
                // ANC keeps the same order: stop the timer, then reopen only on reopenFlag.
                manager.stopResponseTimer();
                if (manager.deviceConnection.reopenFlag) {
                    manager.deviceConnection.reopen();
                }
                break;
            }
            case 8: {
                DeviceShareMgr manager = (DeviceShareMgr) target;
                LogUtil.logWithFlag(new StringBuilder("onHostDisconnected reopen flag: "), manager.transport.reopenFlag, manager.logger, "LorvevelMmiMgr");
                try {
                    manager.stopRspTimer();
                    // The clear is synchronized on the queue. An exception there is logged, and
                    // the reopen check still runs.
                    synchronized (manager.queue) {
                        manager.queue.clear();
                        manager.currentStage = null;
                    }
                } catch (Exception e) {
                    manager.logger.e(e);
                }
                // The reopen check sits outside the try, so it runs even when the timer stop or
                // the clear throws.
                if (manager.transport.reopenFlag) {
                    manager.transport.reopen();
                }
                break;
            }
            case 9: {
                MmiManager manager = (MmiManager) target;
                // Type 9 and unlisted types match type 6 apart from the log tag.
                manager.logger.d("AirohaMmiMgr1568", "onHostDisconnected reopen flag: " + manager.transport.reopenFlag);
                manager.stopRspTimer();
                if (manager.transport.reopenFlag) {
                    manager.transport.reopen();
                }
                break;
            }
            default: {
                MmiManager manager = (MmiManager) target;
                manager.logger.d("AirohaMmiMgr158x", "onHostDisconnected reopen flag: " + manager.transport.reopenFlag);
                manager.stopRspTimer();
                if (manager.transport.reopenFlag) {
                    manager.transport.reopen();
                }
                break;
            }
        }
    }

    /**
     * Errors end the FOTA procedures of types 1, 3, 4 and 5 by clearing their running flag and
     * reporting a connection error. The connector handles its errors separately, and every other
     * type ignores errors.
     */
    @Override
    public void onHostError(int errorCode) {
        switch (type) {
            case 1: {
                RaceFotaManager manager = (RaceFotaManager) target;
                LogUtil.logWithCode("onHostError: ", errorCode, manager.logger, "LorvevelRaceFotaMgr");
                manager.running = false;
                manager.callback.notifyError2(FotaStage.None, FotaError.CONNECTION_ERROR);
                break;
            }
            case 2: {
                DeviceConnector connector = (DeviceConnector) target;
                connector.logger.e("LorvevelConnector", "function = onHostError: " + errorCode);
                // For an LEA earbud, error 3031 does not end the connection. Unless
                // connectionState is 1001, the status onHostWaitingConnectable reports, a
                // device-role query is queued and its reply goes to earbudRoleListener. Every
                // other error reports status 1031.
                if (connector.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA &&
                        connector.session.deviceType == DeviceType.EARBUDS &&
                        errorCode == 3031) {
                    if (connector.connectionState != 1001) {
                        connector.logger.d("LorvevelConnector", "state = check device role");
                        connector.session.getCommonControl();
                        ResponseListener listener = connector.earbudRoleListener;
                        FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, listener);
                        LorvevelSdkManager.INSTANCE.addFlow(request);
                    } else {
                        connector.logger.d("LorvevelConnector", "variable = mCurrentStatus is WAITING_CONNECTABLE");
                    }
                }  else {
                    connector.notifyConnectionStatus(1031);
                }
                break;
            }
            case 3: {
                Lorvevel1562FotaMgr manager = (Lorvevel1562FotaMgr) target;
                LogUtil.logWithCode("onHostError: ", errorCode, manager.logger, "Airoha1562FotaMgr");
                // appListenerPending is cleared before the error goes out, as in the disconnect
                // path.
                Lorvevel1562FotaMgr.appListenerPending = false;
                manager.listenerMgr.notifyError(FotaImage.None, FotaPartition.CONNECTION_ERROR);
                break;
            }
            case 4: {
                FotaManager manager = (FotaManager) target;
                manager.logger.d("AirohaFotaMgr1568", "function = onHostError(" + errorCode + ")");
                manager.pollingActive = false;
                // The numeric error code is passed on only as part of the message text.
                manager.notifyErrorMessage("Connection Error: " + errorCode);
                break;
            }
            case 5: {
                RelayFotaManager manager = (RelayFotaManager) target;
                manager.logger.d("AirohaFotaMgr1568Relay", "function = onHostError(" + errorCode + ")");
                manager.fotaInProgress = false;
                manager.reportError("Connection Error: " + errorCode);
                break;
            }
            default: break;
        }
    }

    /**
     * Only the connector reacts, by reporting status 1001, which is the value onHostError checks
     * before queuing the role query.
     */
    @Override
    public void onHostWaitingConnectable() {
        switch (type) {
            case 2: {
                ((DeviceConnector) target).notifyConnectionStatus(1001);
                break;
            }
            default: break;
        }
    }
}

/*
 * Relays device, GATT, host, firmware-update (FOTA) and PEQ events to every listener registered in
 * listenerMap, with one notify method per event kind. The int type fixed at construction picks the
 * branch a switching method takes. That choice sets which listener class the map values are cast
 * to, and whether the manager builds LorvevelBaseMsg results itself or forwards the raw event. In
 * the MMI path (type 5) most handlers skip a control that has no running flow, then store the
 * reported value or deliver a result. Several results depend on call order, since an agent's
 * report is stored before the partner's report is merged or compared with it.
 */
package app.lorvevel.handler;

import lorvevel.device.control.AB155xFotaControl;
import lorvevel.device.control.AB1562FotaControl;
import devicecontrol.AB1562DeviceControl;
import lorvevel.device.control.LorvevelSdkManager;
import lorvevel.device.control.FlowType;
import lorvevel.device.control.FotaAgentWrapper;
import lorvevel.device.control.FotaPartnerWrapper;
import lorvevel.device.control.MmiFlowWrapper;
import lorvevel.device.control.PeqCallbackHandler;
import lorvevel.device.control.FlowRequest;
import lorvevel.device.control.DeviceControlImpl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.FotaStatus;

import util.ByteUtil;
import flow.FlowEventListener;
import constant.FotaError;
import constant.FotaStage;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import lookup.FotaPartitionLookup;
import errorformat.FotaErrorFormatter;
import gesture.GestureInfo;
import host.Transport;
import host.BluetoothHost;
import host.HostStateListener;
import store.GestureStore;
import mmi.AncStatusListener;
import peqdata.PeqUiData;
import peqdata.PeqUiExtData;
import result.MmiResultListener;
import role.FotaRole;
import statemachine.SessionGattListener;
import statemachine.SppSession;
import stage.DeviceNameRelayStage;
import stage.DeviceNameStage;
import stage.MmiStageFindMe;
import stage.MmiStageWriteNv;
import task.FotaTask;
import text.StringUtil;
import callback.HostCallback;
import logging.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans one device event out to every listener in listenerMap. Each method casts values to one
 * type: type 5 branches use MmiFlowWrapper, type 1 uses FotaAgentWrapper, and other branches use
 * DeviceControlImpl, AncStatusListener or FotaPartnerWrapper. A value of another type throws
 * ClassCastException at the cast.
 */
public final class ListenerManager {
    /**
     * Used for the manager-level debug lines. The constructor does not set it, so it must be
     * assigned before any notify method that logs through it runs, or that call throws
     * NullPointerException.
     */
    public LorvevelLogger logger;
    /**
     * Holds the registered listeners, and must be assigned before any notify call. Each value must
     * have the runtime class that the called method casts to for this manager's type, because
     * every loop casts without checking. As a ConcurrentHashMap it stores no null values. Its
     * views are weakly consistent, so a listener added or removed during a loop may or may not be
     * visited, and no ConcurrentModificationException is thrown.
     */
    public ConcurrentHashMap listenerMap;
    // Selects which listener family this manager dispatches to
    public final int type;

    /**
     * Only type is set here. The switching methods test for 1, 5 and 6, and any other value,
     * including 0, takes each switch's default branch. Methods without a switch cast to one
     * listener class whatever the type is.
     */
    public ListenerManager(int type) {
        this.type = type;
    }

    /**
     * Handles each DeviceControlImpl whose deviceSession has a running flow. It builds a
     * DSP_RESUME message with the side flag as content and passes it to updateResult, with SUCCESS
     * for status 0 and FAIL for any other byte. Controls with no running flow are only logged and
     * get no result.
     */
    public void notifyDspResume(byte role, byte status) {
        for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
            if (entry != null) {
                DeviceControlImpl sc = (DeviceControlImpl) entry;
                if (sc.deviceSession.runningFlow == null) {
                    sc.logger.d(sc.logTag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.DSP_RESUME);
                byte agentId = FotaRole.AGENT.getId();
                // true when the reporting side differs from the agent's side
                boolean sideFlag = false;
                // Parsed as (role == agentId) != agentIsRight. With agentIsRight false, a report
                // from the agent id gives true. With agentIsRight true, a report from any other
                // role gives true. The other two combinations give false.
                if (role == agentId != sc.agentIsRight) {
                    sideFlag = true;
                }
                msg.setMsgContent(sideFlag);
                sc.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    public void notifySetStatus(byte role, byte status) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                if (status == 0) {
                    AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                    if (ac.flowManager.runningFlow == null) {
                        ac.logger.d(ac.logTag, "state = mRunningFlow is null");
                    }
                    continue;
                }
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                if (ac.flowManager.runningFlow == null) {
                    ac.logger.d(ac.logTag, "state = mRunningFlow is null");
                }
            }
        }
    }

    public void notifySetResult(byte role, byte status) {
        for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
            if (entry != null) {
                if (status == 0) {
                    ((DeviceControlImpl) entry).onSetResult();
                    continue;
                }
                ((DeviceControlImpl) entry).onSetResult();
            }
        }
    }

    /**
     * Reports the outcome of a share-mode write to each MMI control's running flow. A listener
     * without a running flow is logged and skipped. A nonzero status fails that flow. Status 0
     * delivers a SHARE_MODE_STATE message holding the fixed STATE_SET_SUCCESS state rather than a
     * state value from the device.
     */
    public void notifySetShareModeStatus(byte status) {
        String s = "notifySetShareModeStatus: status= " + ByteUtil.byteToString(status);
        logger.d("LorvevelMmiListenerMgr", s);
        for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
            if (entry != null) {
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                LorvevelLogger acLogger = ac.logger;
                String s1 = "function = notifySetShareModeStatus: " + ByteUtil.byteToString(status);
                String tag = ac.logTag;
                acLogger.d(tag, s1);
                FlowRequest runningFlow = ac.flowManager.runningFlow;
                if (runningFlow == null) {
                    ac.logger.d(tag, "state = mRunningFlow is null");
                    continue;
                }
                // Any nonzero status counts as failure, including negative bytes such as 0xFF, and
                // the failure text shows the byte through ByteUtil.byteToString.
                if (status != 0) {
                    ac.failFlow(runningFlow, "Failed to set share mode: status= " + ByteUtil.byteToString(status));
                    continue;
                }
                LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                LorvevelBaseMsg mLorvevelBaseMsg = new LorvevelBaseMsg();
                mLorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                mLorvevelBaseMsg.setMsgContent(shareModeInfo);
                ac.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, mLorvevelBaseMsg);
            }
        }
    }

    public void notifySetVaIndex(byte role, byte status) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                if (status == 0) {
                    AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                    ac.logger.d(ac.logTag, "function = notifySetVaIndex");
                    if (ac.flowManager.runningFlow == null) {
                        ac.logger.d(ac.logTag, "state = mRunningFlow is null");
                    }
                    continue;
                }
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                ac.logger.d(ac.logTag, "function = notifySetVaIndex");
                if (ac.flowManager.runningFlow == null) {
                    ac.logger.d(ac.logTag, "state = mRunningFlow is null");
                }
            }
        }
    }

    /**
     * Type 5 turns a reported share-mode state into a SHARE_MODE_STATE result for each MMI
     * control. Every other type forwards the raw byte to AncStatusListener.onShareModeState
     * without building a message.
     */
    public void notifyShareModeState(byte state) {
        switch (type) {
            case 5:
                {
                    LorvevelLogger mgrLogger = logger;
                    com.lorvevel.libcommon.CommonUtils.logByteDebug(state, new StringBuilder("notifyShareModeState: state= "), mgrLogger,
                            "LorvevelMmiListenerMgr");
                    for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
                        if (entry != null) {
                            MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                            AB1562DeviceControl ac = wrapper.control;
                            LorvevelLogger acLogger = ac.logger;
                            String tag = ac.logTag;
                            com.lorvevel.libcommon.CommonUtils.logByteDebug(state, new StringBuilder("function = notifyShareModeState: state: "),
                                    acLogger, tag);
                            // The state is cached on the control before the running-flow check, so
                            // shareModeValue is updated even when no flow is waiting for it.
                            wrapper.control.shareModeValue = state;
                            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(state);
                            LorvevelBaseMsg mLorvevelBaseMsg = new LorvevelBaseMsg();
                            mLorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                            mLorvevelBaseMsg.setMsgContent(shareModeInfo);
                            AB1562DeviceControl control = wrapper.control;
                            // With no running flow the message goes to the static
                            // updateGlobalResult instead of deliverResult. An unsolicited state
                            // change therefore still reaches the control instead of being dropped,
                            // as it is in most other MMI handlers here.
                            if (control.flowManager.runningFlow == null) {
                                control.logger.d(control.logTag, "state = mRunningFlow is null");
                                AB1562DeviceControl.updateGlobalResult(wrapper.control, LorvevelStatusCode.STATUS_SUCCESS, mLorvevelBaseMsg);
                                continue;
                            }
                            control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, mLorvevelBaseMsg);
                        }
                    }
                    return;
                }
            default:
                {
                    String s = "notifyShareModeState: state= " + ByteUtil.byteToString(state);
                    logger.d("LorvevelMmiListenerMgr", s);
                    for (AncStatusListener entry : (Collection<AncStatusListener>) this.listenerMap.values()) {
                        if (entry != null) {
                            entry.onShareModeState(state);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Forwards the value unchanged to each AncStatusListener. Unlike the switching methods, it
     * casts to that class whatever this manager's type is.
     */
    public void notifyStatusValue(short value) {
        for (AncStatusListener entry : (Collection<AncStatusListener>) listenerMap.values()) {
            if (entry != null) {
                entry.onStatusValue(value);
            }
        }
    }

    /**
     * Works like notifyDspResume and differs only in the DSP_SUSPEND message id. The same
     * side-flag combinations and the same mapping of status 0 to SUCCESS and any other byte to
     * FAIL apply.
     */
    public void notifyDspSuspend(byte role, byte status) {
        for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
            if (entry != null) {
                DeviceControlImpl sc = (DeviceControlImpl) entry;
                if (sc.deviceSession.runningFlow == null) {
                    sc.logger.d(sc.logTag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.DSP_SUSPEND);
                byte agentId = FotaRole.AGENT.getId();
                // true when the reporting side differs from the agent's side
                boolean sideFlag = false;
                if (role == agentId != sc.agentIsRight) {
                    sideFlag = true;
                }
                msg.setMsgContent(sideFlag);
                sc.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    /**
     * Type 5 sends the touch state as a TOUCH_STATUS result. Any other type forwards the raw byte
     * to AncStatusListener.onTouchOnOff.
     */
    public void notifyTouchOnOff(byte onOff) {
        switch (type) {
            case 5:
                {
                    String s = "notifyTouchOnOff: " + ByteUtil.byteToString(onOff);
                    logger.d("LorvevelMmiListenerMgr", s);
                    for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
                        if (entry != null) {
                            AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                            // This path has no running-flow check. An exception thrown while
                            // building or delivering the result is logged and turned into failFlow
                            // on whatever flow is running at that moment, and the loop then goes
                            // on to the next listener.
                            try {
                                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                                msg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                                // The byte is widened to int with its sign, so 0xFF from the
                                // device arrives as -1, the value the next check treats as
                                // failure. The content is set before that check, so a failed
                                // result still carries -1.
                                msg.setMsgContent((int) onOff);
                                if (onOff == -1) {
                                    ac.deliverResult(LorvevelStatusCode.STATUS_FAIL, msg);
                                    continue;
                                }
                                ac.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                            } catch (Exception e) {
                                ac.logger.e(e);
                                ac.failFlow(ac.flowManager.runningFlow, "notifyTouchOnOff got exception");
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    String s = "notifyTouchOnOff: " + ByteUtil.byteToString(onOff);
                    logger.d("LorvevelMmiListenerMgr", s);
                    for (AncStatusListener entry : (Collection<AncStatusListener>) listenerMap.values()) {
                        if (entry != null) {
                            entry.onTouchOnOff(onOff);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Marks the end of an image transfer. Type 1 always reports 100 percent, clears isSessionReady
     * and reports STATUS_REBOOT. The default family does this only when settings exist and the
     * session is still ready, and it may start a FotaTask instead of reporting the reboot.
     */
    public void notifyTransferCompleted() {
        switch (type) {
            case 1:
                logger.d("LorvevelFotaExListenerMgr", "TransferCompleted");
                for (FotaAgentWrapper entry : (Collection<FotaAgentWrapper>) listenerMap.values()) {
                    if (entry != null) {
                        AB155xFotaControl fc = entry.control;
                        fc.logger.d("AB155xFotaControl", "function = onTransferCompleted");
                        // For raw inputs up to 100, notifyProgressChanged reports at most 99 to
                        // this family, so this call is what brings the bar to 100.
                        AB155xFotaControl.reportProgress(fc, 100);
                        LorvevelSdkManager request = fc.deviceRequest;
                        request.isSessionReady = false;
                        // The assignment stores STATUS_REBOOT in the request's fotaStatus and
                        // passes that same value on, so the stored status and the reported status
                        // match.
                        AB155xFotaControl.reportStatus(fc, request.fotaStatus = FotaStatus.STATUS_REBOOT);
                    }
                }
                return;
            default:
                logger.d("LorvevelFotaExListenerMgr", "TransferCompleted");
                for (FotaPartnerWrapper entry : (Collection<FotaPartnerWrapper>) listenerMap.values()) {
                    if (entry != null) {
                        AB1562FotaControl fc = entry.control;
                        fc.logger.d("AB1562FotaControl", "function = onTransferCompleted");
                        if (fc.fotaSettings != null) {
                            LorvevelSdkManager request = fc.deviceRequest;
                            // A session that is no longer ready gets no progress and no status. A
                            // second completion event after the reboot report is therefore
                            // ignored, unless the flag has been set again in between.
                            if (!request.isSessionReady) {
                                continue;
                            }
                            // In a TWS update the bar reaches 100 only when fixed completion codes
                            // are held: the single state code when there is no partner, or both
                            // the agent code and the partner code when there is one. Otherwise the
                            // bar stops at 50. A non-TWS update always reports 100.
                            if (fc.twsFota) {
                                if (!fc.hasPartner) {
                                    if (fc.singleState.code.equals("02 22")) {
                                        AB1562FotaControl.reportProgress(fc, 100);
                                    } else {
                                        AB1562FotaControl.reportProgress(fc, 50);
                                    }
                                } else if (fc.dualState.agentCode.equals("03 22") && fc.dualState.partnerCode.equals("03 22")) {
                                    AB1562FotaControl.reportProgress(fc, 100);
                                } else {
                                    AB1562FotaControl.reportProgress(fc, 50);
                                }
                            } else {
                                AB1562FotaControl.reportProgress(fc, 100);
                            }
                            // Covers a TWS update that has not set commitDone and is not a
                            // background update. A FotaTask with argument 6 is started on a new
                            // thread, and the session stays ready, so STATUS_REBOOT is not
                            // reported here. In every other case the session is closed and the
                            // reboot status is reported.
                            if (fc.twsFota && !fc.commitDone && !fc.fotaSettings.isBackgroundFOTA()) {
                                new Thread(new FotaTask(entry, 6)).start();
                                continue;
                            }
                            request.isSessionReady = false;
                            AB1562FotaControl.reportStatus(fc, request.fotaStatus = FotaStatus.STATUS_REBOOT);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Passes the characteristic's value to every session's transport.onDataReceived. Unlike the
     * other GATT notifications it runs without synchronized(this). getValue is read again for each
     * listener, so each call gets the value held at that moment.
     */
    public void notifyGattCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
            SessionGattListener gt = (SessionGattListener) entry.getValue();
            LorvevelLogger sessionLogger = SppSession.logger;
            SppSession spps = gt.session;
            sessionLogger.d(spps.tag, "function = onGattCharacteristicChanged");
            byte[] bArr = characteristic.getValue();
            spps.transport.onDataReceived(bArr);
        }
    }

    public void notifyGattConnected(BluetoothGatt gatt) {
        synchronized (this) {
            // gatt is dereferenced for the log line before the loop, so a null gatt throws even
            // when the map is empty. The same holds for the disconnected, failed and MTU
            // notifications.
            logger.d("GattListenerMgr", "state = onGattConnected: " + gatt.getDevice().getAddress());
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattConnected");
                // Each session receives a Message obtained for its own handler with what-code 12,
                // passed through SppSession.sendMessage, instead of having a session method called
                // directly.
                spps.sendMessage(Message.obtain(spps.handler, 12));
            }
        }
    }

    /**
     * Follows the pattern of notifyGattConnected but uses what-code 22. It runs under the same
     * lock as the other GATT notifications.
     */
    public void notifyGattDisconnected(BluetoothGatt gatt) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattDisconnected: " + gatt.getDevice().getAddress());
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattDisconnected");
                spps.sendMessage(Message.obtain(spps.handler, 22));
            }
        }
    }

    /**
     * Passes the status code to each listener's own onGattFailed, with no per-session logging and
     * no session lookup in this manager.
     */
    public void notifyGattFailed(BluetoothGatt gatt, int status) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattFailed: " + gatt.getDevice().getAddress());
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((SessionGattListener) entry.getValue()).onGattFailed(status);
            }
        }
    }

    /**
     * Narrows each session's BluetoothHost packet limit to the new MTU's payload whenever that
     * payload is smaller. An MTU of 3 or less gives a payload of zero or below, which is below any
     * positive limit and is stored as well.
     */
    public void notifyGattMtuChanged(BluetoothGatt gatt, int mtu) {
        synchronized (this) {
            logger.d("GattListenerMgr", "state = onGattMtuChanged: " + gatt.getDevice().getAddress());
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattMtuChanged: " + mtu);
                HostCallback transport = spps.transport;
                // usable payload is the MTU minus the 3-byte ATT header
                int payload = mtu - 3;
                // transport.host must be a BluetoothHost at run time. The cast fails for any other
                // host class before the limit is compared.
                Transport host = (BluetoothHost) transport.host;
                // maxPacketSize is only ever lowered here: MTU 23 gives 20, and a later larger MTU
                // leaves it at 20.
                if (payload < host.maxPacketSize) {
                    host.maxPacketSize = payload;
                }
            }
        }
    }

    /**
     * Only logs per session. Service discovery sends no message and changes no state through this
     * manager.
     */
    public void notifyGattServicesDiscovered() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                SppSession.logger.d(gt.session.tag, "function = onGattServicesDiscovered");
            }
        }
    }

    /**
     * Each session's timeout is escalated by calling notifyHostError with 3020 on its
     * BluetoothHost's stateListenerMgr. That call runs while this manager's lock is still held.
     */
    public void notifyGattTaskTimeout(String taskId) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattTaskTimeout: " + taskId);
                ((BluetoothHost) spps.transport.host).stateListenerMgr.notifyHostError(3020);
            }
        }
    }

    /**
     * Posts what-code 32 directly to the session's handler. A session whose handler is still null
     * is skipped, and nothing is queued for it, so that session misses this initialization event.
     */
    public void notifyGattTxRxInitialized() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattTxRxInitialized");
                Handler handler = spps.handler;
                if (handler == null) {
                    continue;
                }
                handler.sendMessage(Message.obtain(handler, 32));
            }
        }
    }

    /**
     * Calls onWaitingReady on each session's transport directly, on the calling thread, while this
     * manager's lock is held.
     */
    public void notifyGattWaitingReady() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) this.listenerMap.entrySet()) {
                SessionGattListener gt = (SessionGattListener) entry.getValue();
                LorvevelLogger sessionLogger = SppSession.logger;
                SppSession spps = gt.session;
                sessionLogger.d(spps.tag, "function = onGattWaitingReady");
                spps.transport.onWaitingReady();
            }
        }
    }

    /**
     * Logs before taking the lock, then calls onHostError on every HostStateListener under
     * synchronized(this). Host notifications on one manager therefore do not interleave with each
     * other or with this manager's other synchronized notifications.
     */
    public void notifyHostError(int errorCode) {
        LogUtil.logValue("function = onHostError: ", errorCode, logger, "HostStateListenerMgr");
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((HostStateListener) entry.getValue()).onHostError(errorCode);
            }
        }
    }

    public void notifyHostConnected() {
        logger.d("HostStateListenerMgr", "function = onHostConnected()");
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((HostStateListener) entry.getValue()).onHostConnected();
            }
        }
    }

    public void notifyHostDisconnected() {
        logger.d("HostStateListenerMgr", "function = onHostDisconnected()");
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((HostStateListener) entry.getValue()).onHostDisconnected();
            }
        }
    }

    public void notifyHostWaitingConnectable() {
        logger.d("HostStateListenerMgr", "function = onHostWaitingConnectable()");
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((HostStateListener) entry.getValue()).onHostWaitingConnectable();
            }
        }
    }

    /**
     * The listener count is logged before the lock is taken, so it can differ from the number the
     * loop then visits. Each key is cast to String for the log line, so keys must be Strings here.
     */
    public void notifyHostInitialized() {
        logger.d("HostStateListenerMgr", "function = onHostInitialized()");
        logger.d("HostStateListenerMgr", "variable = mNameListenerMap count: " + listenerMap.size());
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                logger.d("HostStateListenerMgr", "variable = listener name: " + (String) entry.getKey());
                ((HostStateListener) entry.getValue()).onHostInitialized();
            }
        }
    }

    /**
     * Type 5 ends each MMI control's running flow with STATUS_TIMEOUT, using the flow's own
     * messageId so the result matches the request that timed out. The content joins "TIMEOUT: "
     * with the flow type. Other types leave the handling to DeviceControlImpl.onResponseTimeout.
     */
    public void notifyResponseTimeout() {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
                    if (entry != null) {
                        AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                        FlowRequest runningFlow = ac.flowManager.runningFlow;
                        String tag = ac.logTag;
                        LorvevelLogger acLogger = ac.logger;
                        if (runningFlow == null) {
                            acLogger.d(tag, "state = mRunningFlow is null");
                            continue;
                        }
                        LorvevelSdkManager flowManager = ac.flowManager;
                        acLogger.d(tag, "onResponseTimeout: " + flowManager.runningFlow.flowType);
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        msg.setMessageId(flowManager.runningFlow.messageId);
                        msg.setMsgContent("TIMEOUT: " + flowManager.runningFlow.flowType);
                        ac.deliverResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
                    }
                }
                return;
            default:
                for (FlowEventListener entry : (Collection<FlowEventListener>) this.listenerMap.values()) {
                    if (entry != null) {
                        ((DeviceControlImpl) entry).onResponseTimeout();
                    }
                }
                return;
        }
    }

    /**
     * Type 5 ends each MMI control's running flow with STATUS_FAIL and "FAIL: " plus the reason,
     * under the flow's messageId. Type 6 forwards the reason to AncStatusListener.onStopped, and
     * other types call DeviceControlImpl.onStopped. Only the type 6 and default branches log
     * through the manager's logger.
     */
    public void notifyStopped(String reason) {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
                    if (entry != null) {
                        AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                        LorvevelLogger acLogger = ac.logger;
                        String s1 = StringUtil.concat("onStopped: ", reason);
                        String tag = ac.logTag;
                        acLogger.d(tag, s1);
                        LorvevelSdkManager flowManager = ac.flowManager;
                        FlowRequest runningFlow = flowManager.runningFlow;
                        LorvevelLogger acLogger2 = ac.logger;
                        if (runningFlow == null) {
                            acLogger2.d(tag, "state = mRunningFlow is null");
                            continue;
                        }
                        acLogger2.d(tag, "onStopped: " + flowManager.runningFlow.flowType);
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        msg.setMessageId(flowManager.runningFlow.messageId);
                        msg.setMsgContent("FAIL: " + reason);
                        ac.deliverResult(LorvevelStatusCode.STATUS_FAIL, msg);
                    }
                }
                return;
            case 6:
                {
                    String s1 = StringUtil.concat("onStopped: ", reason);
                    logger.d("LorvevelMmiListenerMgr", s1);
                    for (AncStatusListener entry : (Collection<AncStatusListener>) this.listenerMap.values()) {
                        if (entry != null) {
                            entry.onStopped(reason);
                        }
                    }
                    return;
                }
            default:
                {
                    String s1 = StringUtil.concat("onStopped: ", reason);
                    logger.d("LorvevelMmiListenerMgr", s1);
                    for (FlowEventListener entry : (Collection<FlowEventListener>) this.listenerMap.values()) {
                        if (entry != null) {
                            ((DeviceControlImpl) entry).onStopped(reason);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Each PEQ notification runs under synchronized(this) and passes its argument unchanged to
     * every PeqCallbackHandler. PEQ callbacks therefore never overlap with the host or GATT
     * notifications on the same manager.
     */
    public void notifyActionCompleted(PeqCommand peq) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((PeqCallbackHandler) entry.getValue()).onActionCompleted(peq);
            }
        }
    }

    public void notifyActionError(PeqCommand peq) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((PeqCallbackHandler) entry.getValue()).onActionError(peq);
            }
        }
    }

    public void notifyPeqUiData(PeqUiData peq) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((PeqCallbackHandler) entry.getValue()).onLoadPeqUiData(peq);
            }
        }
    }

    public void notifyPeqUiExtData(PeqUiExtData peq) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                ((PeqCallbackHandler) entry.getValue()).onLoadPeqUiExtData(peq);
            }
        }
    }

    /**
     * Forwards the timeout text to each PeqCallbackHandler's onResponseTimeout, under the same
     * lock as the other PEQ notifications.
     */
    public void notifyPeqResponseTimeout(String str) {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>) listenerMap.entrySet()) {
                if (entry != null) {
                    ((PeqCallbackHandler) entry.getValue()).onResponseTimeout(str);
                }
            }
        }
    }

    /**
     * Forwards the raw byte to each AncStatusListener. No result message is built, whatever the
     * manager's type.
     */
    public void notifyAdvancedPassthroughOnOff(byte onOff) {
        String s = "notifyAdvancedPassthroughOnOff: " + ByteUtil.byteToString(onOff);
        logger.d("LorvevelMmiListenerMgr", s);
        for (AncStatusListener entry : (Collection<AncStatusListener>) listenerMap.values()) {
            if (entry != null) {
                entry.onAdvancedPassthroughOnOff(onOff);
            }
        }
    }

    /**
     * Stores the reported side on each AB1562FotaControl's isRightSide and reports neither
     * progress nor status.
     */
    public void notifyAgentChannelReceived(boolean isRightSide) {
        for (FotaPartnerWrapper entry : (Collection<FotaPartnerWrapper>) listenerMap.values()) {
            if (entry != null) {
                AB1562FotaControl fc = entry.control;
                fc.logger.d("AB1562FotaControl", "function = onAgentChannelReceived: isRightSide: " + isRightSide);
                fc.isRightSide = isRightSide;
            }
        }
    }

    /**
     * Updates the control's ancSettings only while a flow is running. Gain arrives in hundredths,
     * so 250 becomes 2.5, and the filter byte is stored as given. No result is delivered here.
     * notifyRespSuccess later sends this same ancSettings object when the write stage finishes a
     * SET_ANC_SETTINGS flow.
     */
    public void notifyAncStatus(byte filter, short gain) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
            if (entry != null) {
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                LorvevelLogger acLogger = ac.logger;
                String tag = ac.logTag;
                acLogger.d(tag, "function = notifyAncStatus");
                if (ac.flowManager.runningFlow == null) {
                    ac.logger.d(tag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelAncSettings mAncSettings = ac.ancSettings;
                mAncSettings.setAncGain(gain / 100.0);
                mAncSettings.setAncPassthruFilter(filter);
            }
        }
    }

    /**
     * Both families treat a reboot as the end of the update. isSessionReady is cleared, and
     * STATUS_SUCCEED is stored in fotaStatus and reported, whatever progress was shown before.
     */
    public void notifyDeviceRebooted() {
        switch (type) {
            case 1:
                for (FotaAgentWrapper entry : (Collection<FotaAgentWrapper>) this.listenerMap.values()) {
                    if (entry != null) {
                        AB155xFotaControl fc = entry.control;
                        fc.logger.d("AB155xFotaControl", "function = onDeviceRebooted");
                        LorvevelSdkManager request = fc.deviceRequest;
                        request.isSessionReady = false;
                        AB155xFotaControl.reportStatus(fc, request.fotaStatus = FotaStatus.STATUS_SUCCEED);
                    }
                }
                return;
            default:
                logger.d("LorvevelFotaExListenerMgr", "notifyAppListenerRebooted");
                for (FotaPartnerWrapper entry : (Collection<FotaPartnerWrapper>) this.listenerMap.values()) {
                    if (entry != null) {
                        AB1562FotaControl fc = entry.control;
                        fc.logger.d("AB1562FotaControl", "function = onDeviceRebooted");
                        LorvevelSdkManager request = fc.deviceRequest;
                        request.isSessionReady = false;
                        AB1562FotaControl.reportStatus(fc, request.fotaStatus = FotaStatus.STATUS_SUCCEED);
                    }
                }
                return;
        }
    }

    /**
     * Type 5 maps a stage's simple class name to the result that stage completes. str is compared
     * with str.equals, so it must be non-null, and a name that matches no case delivers nothing.
     * Other types pass the name to DeviceControlImpl.OnRespSuccess.
     */
    public void notifyRespSuccess(String str) {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
                    if (entry != null) {
                        MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                        AB1562DeviceControl ac = wrapper.control;
                        if (ac.flowManager.runningFlow == null) {
                            ac.logger.d(ac.logTag, "state = mRunningFlow is null");
                            continue;
                        }
                        if (str.equals(MmiStageFindMe.class.getSimpleName())) {
                            AB1562DeviceControl ac2 = wrapper.control;
                            ac2.logger.d(ac2.logTag, "OnRespSuccess - MmiStageFindMe");
                            LorvevelMyBudsInfo myBuds = new LorvevelMyBudsInfo();
                            AB1562DeviceControl ac3 = wrapper.control;
                            FlowRequest runningFlow = ac3.flowManager.runningFlow;
                            if (runningFlow != null) {
                                // DEVICE_CHANNEL and BEHAVIOR are read from the running flow's
                                // params and kept on the control before being copied into the
                                // reply. Both are cast to Integer, so the params must hold Integer
                                // values under those keys.
                                ac3.findMyBudsChannel = (Integer) runningFlow.params.get("DEVICE_CHANNEL");
                                AB1562DeviceControl ac4 = wrapper.control;
                                ac4.findMyBudsBehavior = (Integer) ac4.flowManager.runningFlow.params.get("BEHAVIOR");
                                myBuds.setTargetDeviceChannel(wrapper.control.findMyBudsChannel);
                                myBuds.setBehavior(wrapper.control.findMyBudsBehavior);
                            }
                            LorvevelMyBudsMsg myBudsMsg = new LorvevelMyBudsMsg(myBuds);
                            wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, myBudsMsg);
                            continue;
                        }
                        // Which name stage counts depends on isPartnerExisting. Without a partner,
                        // only DeviceNameStage completes the request, and with a partner only
                        // DeviceNameRelayStage does. A name that does not fit the current partner
                        // state falls through the later checks and delivers nothing.
                        if (!wrapper.control.isPartnerExisting && str.equals(DeviceNameStage.class.getSimpleName())) {
                            AB1562DeviceControl ac2 = wrapper.control;
                            ac2.logger.d(ac2.logTag, "OnRespSuccess - SetClassicDeviceName");
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                            FlowRequest runningFlow = wrapper.control.flowManager.runningFlow;
                            if (runningFlow != null) {
                                msg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
                            }
                            wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                            continue;
                        }
                        if (wrapper.control.isPartnerExisting && str.equals(DeviceNameRelayStage.class.getSimpleName())) {
                            AB1562DeviceControl ac2 = wrapper.control;
                            ac2.logger.d(ac2.logTag, "OnRespSuccess - SetClassicDeviceNameRelay");
                            LorvevelBaseMsg msg = new LorvevelBaseMsg();
                            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                            FlowRequest runningFlow = wrapper.control.flowManager.runningFlow;
                            if (runningFlow != null) {
                                msg.setMsgContent((String) runningFlow.params.get("DEVICE_NAME"));
                            }
                            wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                            continue;
                        }
                        // The write stage completes only a SET_ANC_SETTINGS flow, which is
                        // answered with a one-element list holding the control's current
                        // ancSettings. For any other flow type this stage delivers nothing.
                        if (str.equals(MmiStageWriteNv.class.getSimpleName())) {
                            AB1562DeviceControl ac2 = wrapper.control;
                            ac2.logger.d(ac2.logTag, "OnRespSuccess - MmiStage_WriteNV");
                            if (wrapper.control.flowManager.runningFlow.flowType == FlowType.SET_ANC_SETTINGS) {
                                LinkedList<LorvevelAncSettings> ancs = new LinkedList<>();
                                ancs.add(wrapper.control.ancSettings);
                                LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancs);
                                wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
                            }
                        }
                    }
                }
                return;
            default:
                for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
                    if (entry != null) {
                        ((DeviceControlImpl) entry).OnRespSuccess(str);
                    }
                }
                return;
        }
    }

    /**
     * Only time is forwarded to the listeners. status appears in the log line and nowhere else.
     */
    public void notifyAutoPowerOffStatus(byte status, int time) {
        String s = "notifyAutoPowerOffStatus: status" + ByteUtil.byteToString(status) + ", time = " + time;
        logger.d("LorvevelMmiListenerMgr", s);
        for (AncStatusListener entry : (Collection<AncStatusListener>) listenerMap.values()) {
            if (entry != null) {
                entry.onAutoPowerOffStatus(time);
            }
        }
    }

    /**
     * Stores each battery level on the local device for the agent id and on the partner device for
     * every other id. A GET_BATTERY_INFO flow is answered with both stored levels once the report
     * that completes the pair arrives.
     */
    public void notifyBatteryInfo(byte targetDevice, byte batteryLevel) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                AB1562DeviceControl ac = wrapper.control;
                ac.logger.d(ac.logTag, StringUtil.joinValues("function = OnBattery, variable = role: ", targetDevice, batteryLevel, "; level: "));
                AB1562DeviceControl ac2 = wrapper.control;
                if (ac2.flowManager.runningFlow == null) {
                    ac2.logger.d(ac2.logTag, "state = mRunningFlow is null");
                    continue;
                }
                FotaRole agent = FotaRole.AGENT;
                byte agentId = agent.getId();
                // the agent reports only when no partner will follow
                int shouldReport = 1;
                // Traced cases: the agent id with a partner gives 0, so the result waits for the
                // partner's report. The agent id alone gives 1, and the partner id gives 1. An id
                // that is neither gives 0, although its level is still stored below as the
                // partner's.
                if (targetDevice == agentId ? wrapper.control.isPartnerExisting : targetDevice != FotaRole.PARTNER.getId()) {
                    shouldReport = 0;
                }
                if (targetDevice == agent.getId()) {
                    wrapper.control.localDevice.setBatteryInfo(batteryLevel);
                } else {
                    wrapper.control.partnerDevice.setBatteryInfo(batteryLevel);
                }
                // The reply carries both stored levels, so in a paired setup the agent's earlier
                // report supplies the master level. If the agent has not reported yet, the local
                // value is whatever the device object held before.
                if (shouldReport != 0 && wrapper.control.flowManager.runningFlow.flowType == FlowType.GET_BATTERY_INFO) {
                    LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                    batteryInfo.setMasterLevel(wrapper.control.localDevice.getBatteryInfo());
                    batteryInfo.setSlaveLevel(wrapper.control.partnerDevice.getBatteryInfo());
                    LorvevelBaseMsg mLorvevelBaseMsg = new LorvevelBaseMsg();
                    mLorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                    mLorvevelBaseMsg.setMsgContent(batteryInfo);
                    wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, mLorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Stores names only while a flow is running. The agent id writes the local device and any
     * other id writes the partner device. No result is delivered from here.
     */
    public void notifyDeviceName(byte role, boolean isDefault, String deviceName) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
            if (entry != null) {
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                LorvevelLogger acLogger = ac.logger;
                String s1 = "function = notifyDeviceName, variable = role: " + (int) role + "; deviceName: " + deviceName
                        + "; isDefault: " + isDefault;
                String tag = ac.logTag;
                acLogger.d(tag, s1);
                if (ac.flowManager.runningFlow == null) {
                    ac.logger.d(tag, "state = mRunningFlow is null");
                    continue;
                }
                // An empty name is kept only when it is flagged as default. Empty with isDefault
                // false leaves the stored name unchanged, and empty with isDefault true stores an
                // empty string. deviceName must be non-null because length() is called on it.
                if (deviceName.length() == 0 && !isDefault) {
                    continue;
                }
                if (role == FotaRole.AGENT.getId()) {
                    ac.localDevice.setDeviceName(deviceName);
                    continue;
                }
                ac.partnerDevice.setDeviceName(deviceName);
            }
        }
    }

    /**
     * Reports to each FotaAgentWrapper using the ordinals of FotaStage.Unknown and of the error.
     * Reordering the constants of either enum changes the numbers listeners receive.
     */
    public void notifyFotaError(FotaError fotaError) {
        String s = "notifyError: ".concat(FotaErrorFormatter.describe(fotaError));
        logger.d("LorvevelFotaExListenerMgr", s);
        for (FotaAgentWrapper entry : (Collection<FotaAgentWrapper>) listenerMap.values()) {
            if (entry != null) {
                entry.onError(FotaStage.Unknown.ordinal(), fotaError.ordinal());
            }
        }
    }

    /**
     * The partner family follows the same ordinal rule, with FotaImage.Unknown's ordinal as the
     * first argument and the partition's ordinal as the second.
     */
    public void notifyPartitionError(FotaPartition partition) {
        String s = "notifyError: ".concat(FotaPartitionLookup.describe(partition));
        logger.d("LorvevelFotaExListenerMgr", s);
        for (FotaPartnerWrapper entry : (Collection<FotaPartnerWrapper>) listenerMap.values()) {
            if (entry != null) {
                entry.onError(FotaImage.Unknown.ordinal(), partition.ordinal());
            }
        }
    }

    /**
     * Type 5 records the vendor and product ids on the device for the role and replies with a
     * device list. Other types pass the role id, vid and pid to DeviceControlImpl.onFwInfo. Unlike
     * most type 5 handlers, this one does not check for a running flow.
     */
    public void notifyFwInfo(FotaRole fotaRole, String vid, String pid) {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
                    if (entry != null) {
                        byte id = fotaRole.getId();
                        MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                        AB1562DeviceControl ac = wrapper.control;
                        LogUtil.logValue("function = notifyFwInfo, variable = role: ", id, ac.logger, ac.logTag);
                        if (id == FotaRole.AGENT.getId()) {
                            wrapper.control.localDevice.setDeviceVid(vid);
                            wrapper.control.localDevice.setDevicePid(pid);
                            // The mid field is filled with pid, the same as for the partner below.
                            wrapper.control.localDevice.setDeviceMid(pid);
                            // With a partner, the agent's report only stores values. The later
                            // partner report sends one message with both devices, local device
                            // first. Any role id other than the agent's takes the partner path.
                            if (!wrapper.control.isPartnerExisting) {
                                LinkedList<LorvevelDevice> devices = new LinkedList<>();
                                devices.add(wrapper.control.localDevice);
                                LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(devices);
                                wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
                            }
                            continue;
                        }
                        wrapper.control.partnerDevice.setDeviceVid(vid);
                        wrapper.control.partnerDevice.setDevicePid(pid);
                        wrapper.control.partnerDevice.setDeviceMid(pid);
                        LinkedList<LorvevelDevice> devices = new LinkedList<>();
                        devices.add(wrapper.control.localDevice);
                        devices.add(wrapper.control.partnerDevice);
                        LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(devices);
                        wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
                    }
                }
                return;
            default:
                for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
                    if (entry != null) {
                        byte id = fotaRole.getId();
                        ((DeviceControlImpl) entry).onFwInfo(id, vid, pid);
                    }
                }
                return;
        }
    }

    /**
     * Delivers SMART_SWITCH_STATUS with content 2 when enabled and 1 when disabled, for each
     * control that has a running flow.
     */
    public void notifyGameModeState(boolean enabled) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
            if (entry != null) {
                AB1562DeviceControl ac = ((MmiFlowWrapper) entry).control;
                LorvevelLogger acLogger = ac.logger;
                String tag = ac.logTag;
                acLogger.d(tag, "onGameModeStateChanged");
                if (ac.flowManager.runningFlow == null) {
                    ac.logger.d(tag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
                msg.setMsgContent(enabled ? 2 : 1);
                ac.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Answers a GET_GESTURE_STATUS flow from GestureStore.storedGestures, chosen by the flow's
     * GESTURE parameter. A value of 255 returns every entry, 254 and 253 select by id parity, and
     * any other value returns the first entry with that id. Flows of any other type are left
     * untouched.
     */
    public void notifyGetKeyMap(byte role) {
        listeners:
        for (MmiResultListener entry : (Collection<MmiResultListener>) this.listenerMap.values()) {
            if (entry != null) {
                MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                AB1562DeviceControl ac = wrapper.control;
                ac.logger.d(ac.logTag, "function = notifyGetKeyMap");
                AB1562DeviceControl ac2 = wrapper.control;
                FlowRequest runningFlow = ac2.flowManager.runningFlow;
                if (runningFlow == null) {
                    ac2.logger.d(ac2.logTag, "state = mRunningFlow is null");
                    continue;
                }
                if (runningFlow.flowType == FlowType.GET_GESTURE_STATUS) {
                    byte agentId = FotaRole.AGENT.getId();
                    int parity = 0;
                    int shouldReport;
                    // Uses the same role rule as notifyBatteryInfo. The agent answers only when
                    // there is no partner, the partner always answers, and any other role id never
                    // answers.
                    if (role == agentId ? !wrapper.control.isPartnerExisting : role == FotaRole.PARTNER.getId()) {
                        shouldReport = 1;
                    } else {
                        shouldReport = 0;
                    }
                    // GESTURE must be present as an Integer. A missing key makes the unboxing
                    // throw NullPointerException.
                    int intValue = (Integer) wrapper.control.flowManager.runningFlow.params.get("GESTURE");
                    ArrayList arrayList = new ArrayList<>();
                    // 255 requests every gesture
                    if (intValue == 255) {
                        // The whole store is converted through toSdkGestures and delivered, but
                        // only by the answering role. A report from the other role takes this
                        // branch, sends nothing and fails nothing.
                        if (shouldReport != 0) {
                            AB1562DeviceControl ac3 = wrapper.control;
                            LorvevelLogger acLogger = ac3.logger;
                            String tag = ac3.logTag;
                            ArrayList allGestures = GestureStore.storedGestures;
                            acLogger.d(tag, "GetGestureInfo: return all gesture info = " + AB1562DeviceControl.gestureListToString(allGestures));
                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(AB1562DeviceControl.toSdkGestures(wrapper.control, GestureStore.storedGestures));
                            wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                        }
                        continue;
                    }
                    if (intValue != 254 && intValue != 253) {
                        if (shouldReport != 0) {
                            // Copies only gestureId and actionId of the first matching entry into
                            // a new GestureInfo, delivers it, and jumps to the next listener
                            // through the labeled continue. If no entry matches, the flow is
                            // failed after the loop.
                            for (GestureInfo gi : (ArrayList<GestureInfo>) GestureStore.storedGestures) {
                                int gestureId = gi.gestureId;
                                if (gestureId == intValue) {
                                    GestureInfo gestureInfo = new GestureInfo();
                                    gestureInfo.gestureId = gestureId;
                                    gestureInfo.actionId = gi.actionId;
                                    arrayList.add(gestureInfo);
                                    AB1562DeviceControl ac3 = wrapper.control;
                                    LorvevelLogger acLogger = ac3.logger;
                                    String tag = ac3.logTag;
                                    ArrayList allGestures = GestureStore.storedGestures;
                                    acLogger.d(tag, "GetGestureInfo: total gesture info = " + AB1562DeviceControl.gestureListToString(allGestures));
                                    AB1562DeviceControl ac4 = wrapper.control;
                                    LorvevelLogger acLogger2 = ac4.logger;
                                    String tag2 = ac4.logTag;
                                    acLogger2.d(tag2, "GetGestureInfo: returned gesture info = " + AB1562DeviceControl.gestureListToString(arrayList));
                                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(AB1562DeviceControl.toSdkGestures(wrapper.control, arrayList));
                                    wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                                    continue listeners;
                                }
                            }
                            AB1562DeviceControl ac3 = wrapper.control;
                            ac3.logger.d(ac3.logTag, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                            AB1562DeviceControl ac4 = wrapper.control;
                            ac4.failFlow(ac4.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                        }
                        continue;
                    }
                    if (shouldReport != 0) {
                        // 254 selects even gesture ids, 253 odd ones
                        if (intValue != 254) {
                            parity = 1;
                        }
                        for (GestureInfo gi : (ArrayList<GestureInfo>) GestureStore.storedGestures) {
                            int gestureId = gi.gestureId;
                            // Example: with stored ids 1, 2, 3 and 4, GESTURE 254 returns 2 and 4,
                            // and 253 returns 1 and 3. Java's remainder keeps the sign, so a
                            // negative odd id gives -1 and matches neither request.
                            if (gestureId % 2 == parity) {
                                GestureInfo gestureInfo = new GestureInfo();
                                gestureInfo.gestureId = gestureId;
                                gestureInfo.actionId = gi.actionId;
                                arrayList.add(gestureInfo);
                            }
                        }
                        // An empty selection fails the flow with the same text as a missed single
                        // lookup, instead of delivering an empty list.
                        if (arrayList.size() > 0) {
                            AB1562DeviceControl ac3 = wrapper.control;
                            LorvevelLogger acLogger = ac3.logger;
                            String tag = ac3.logTag;
                            ArrayList allGestures = GestureStore.storedGestures;
                            acLogger.d(tag, "GetGestureInfo: total gesture info = " + AB1562DeviceControl.gestureListToString(allGestures));
                            AB1562DeviceControl ac4 = wrapper.control;
                            LorvevelLogger acLogger2 = ac4.logger;
                            String tag2 = ac4.logTag;
                            acLogger2.d(tag2, "GetGestureInfo: returned gesture info = " + AB1562DeviceControl.gestureListToString(arrayList));
                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(AB1562DeviceControl.toSdkGestures(wrapper.control, arrayList));
                            wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                            continue;
                        }
                        AB1562DeviceControl ac3 = wrapper.control;
                        ac3.logger.d(ac3.logTag, "notifyGetGestureInfo: It can't get corresponding gesture action id.");
                        AB1562DeviceControl ac4 = wrapper.control;
                        ac4.failFlow(ac4.flowManager.runningFlow, "It can't get corresponding gesture action id.");
                    }
                }
            }
        }
    }

    public void notifyGestureInfo(byte role, ArrayList gestures) {
        for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
            if (entry != null) {
                ((DeviceControlImpl) entry).onGestureInfo(role);
            }
        }
    }

    /**
     * Handles the voice assistant index in two steps. The agent's report stores vaIndex in
     * flowCounter and answers at once only when no partner exists. The partner's report is then
     * compared with that stored value, so in a paired setup the agent must report first.
     */
    public void notifyGetVaIndex(byte role, boolean isAiPresent, byte vaIndex) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                AB1562DeviceControl ac = wrapper.control;
                ac.logger.d(ac.logTag, "function = notifyGetVaIndex");
                AB1562DeviceControl ac2 = wrapper.control;
                if (ac2.flowManager.runningFlow == null) {
                    ac2.logger.d(ac2.logTag, "state = mRunningFlow is null");
                    continue;
                }
                if (role == FotaRole.AGENT.getId()) {
                    // An agent without AI settings is only logged. flowCounter keeps its previous
                    // value and no result or failure is produced, unlike the partner case, which
                    // fails the flow.
                    if (!isAiPresent) {
                        AB1562DeviceControl ac3 = wrapper.control;
                        ac3.logger.d(ac3.logTag, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                        continue;
                    }
                    if (!wrapper.control.isPartnerExisting) {
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        LogUtil.fillMessage(msg, LorvevelMessageID.MULTI_AI_STATUS, vaIndex);
                        wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                    wrapper.control.flowCounter = vaIndex;
                    continue;
                }
                if (role == FotaRole.PARTNER.getId()) {
                    if (!isAiPresent) {
                        AB1562DeviceControl ac3 = wrapper.control;
                        ac3.logger.d(ac3.logTag, "notifyGetVaIndex: Partner doesn't exist AI setting.");
                        AB1562DeviceControl ac4 = wrapper.control;
                        ac4.failFlow(ac4.flowManager.runningFlow, "Partner doesn't exist AI setting.");
                        continue;
                    }
                    // Example: the agent reported 2, so flowCounter is 2. A partner report of 2
                    // delivers MULTI_AI_STATUS with 2, while a report of 3 fails the flow. Role
                    // ids other than agent and partner match neither branch and produce no result.
                    if (vaIndex == wrapper.control.flowCounter) {
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        LogUtil.fillMessage(msg, LorvevelMessageID.MULTI_AI_STATUS, vaIndex);
                        wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                        continue;
                    }
                    AB1562DeviceControl ac3 = wrapper.control;
                    ac3.logger.d(ac3.logTag, "notifyGetVaIndex: Agent and Partner have the different AI setting.");
                    AB1562DeviceControl ac4 = wrapper.control;
                    ac4.failFlow(ac4.flowManager.runningFlow, "Agent and Partner have the different AI setting.");
                }
            }
        }
    }

    /**
     * Type 5 answers AUTO_PAUSE with the state as a boolean. Other types forward the raw byte to
     * AncStatusListener.onIrOnOff.
     */
    public void notifyIrOnOff(byte b) {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
                    if (entry != null) {
                        MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                        LorvevelBaseMsg msg = new LorvevelBaseMsg();
                        msg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
                        AB1562DeviceControl ac = wrapper.control;
                        // The check is true only for the byte 0xFF, which is -1. That case fails
                        // the result with no content set, while 0 maps to false and any other byte
                        // to true.
                        if ((b & 0xFF) == 255) {
                            ac.deliverResult(LorvevelStatusCode.STATUS_FAIL, msg);
                            continue;
                        }
                        msg.setMsgContent(b != 0);
                        ac.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                }
                return;
            default:
                {
                    String s = "notifyIrOnOff: " + ByteUtil.byteToString(b);
                    logger.d("LorvevelMmiListenerMgr", s);
                    for (AncStatusListener entry : (Collection<AncStatusListener>) listenerMap.values()) {
                        if (entry != null) {
                            entry.onIrOnOff(b);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Handles each DeviceControlImpl with a running flow and returns the key as NVKEY_RESP_NVID.
     * Status 0 gives SUCCESS and any other status FAIL. The key id and value are still included in
     * a failed result.
     */
    public void notifyNvkeyInfo(byte role, byte status, short nvkeyId, byte[] nvkeyValue) {
        for (FlowEventListener entry : (Collection<FlowEventListener>) listenerMap.values()) {
            if (entry != null) {
                DeviceControlImpl sc = (DeviceControlImpl) entry;
                if (sc.deviceSession.runningFlow == null) {
                    sc.logger.d(sc.logTag, "state = mRunningFlow is null");
                    continue;
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);
                byte agentId = FotaRole.AGENT.getId();
                // true when the reporting side differs from the agent's side
                boolean sideFlag = false;
                // Same precedence as in notifyDspResume. The flag, key id and value travel
                // together in one LorvevelNvkeyInfo.
                if (role == agentId != sc.agentIsRight) {
                    sideFlag = true;
                }
                msg.setMsgContent(new LorvevelNvkeyInfo(sideFlag, nvkeyId, nvkeyValue));
                sc.updateResult(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    /**
     * Passes the state byte to each MmiFlowWrapper's own onPairingModeState, with no running-flow
     * check in this manager.
     */
    public void notifyPairingModeState(byte state) {
        String s = "notifyPairingModeState: state= " + ByteUtil.byteToString(state);
        logger.d("LorvevelMmiListenerMgr", s);
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                ((MmiFlowWrapper) entry).onPairingModeState(state);
            }
        }
    }

    /**
     * Stores the partner flag on the control and on its flow manager before the running-flow
     * check. Later handlers that branch on isPartnerExisting, such as battery, gesture, name,
     * firmware and VA index, see it even when no flow was waiting. A running
     * GET_TWS_CONNECT_STATUS flow is answered with the flag.
     */
    public void notifyPartnerExisting(boolean isExisting) {
        for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
            if (entry != null) {
                MmiFlowWrapper wrapper = (MmiFlowWrapper) entry;
                AB1562DeviceControl ac = wrapper.control;
                ac.logger.d(ac.logTag, "function = notifyPartnerIsExisting");
                wrapper.control.isPartnerExisting = isExisting;
                AB1562DeviceControl ac2 = wrapper.control;
                ac2.flowManager.setPartnerExisting(ac2.isPartnerExisting);
                AB1562DeviceControl ac3 = wrapper.control;
                FlowRequest runningFlow = ac3.flowManager.runningFlow;
                if (runningFlow == null) {
                    ac3.logger.d(ac3.logTag, "state = mRunningFlow is null");
                    continue;
                }
                if (runningFlow.flowType == FlowType.GET_TWS_CONNECT_STATUS) {
                    LorvevelBaseMsg mLorvevelBaseMsg = new LorvevelBaseMsg();
                    mLorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                    mLorvevelBaseMsg.setMsgContent(wrapper.control.isPartnerExisting);
                    wrapper.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, mLorvevelBaseMsg);
                }
            }
        }
    }

    /**
     * Turns a raw per-device percentage into one overall bar. Type 1 works on AB155xFotaControl
     * and the default branch on AB1562FotaControl. Each stores the value in its control's progress
     * before reporting it.
     */
    public void notifyProgressChanged(int progress, FotaRole fotaRole) {
        switch (type) {
            case 1:
                for (FotaAgentWrapper entry : (Collection<FotaAgentWrapper>) listenerMap.values()) {
                    if (entry != null) {
                        fotaRole.ordinal();
                        AB155xFotaControl fc = entry.control;
                        fc.progress = progress;
                        // a TWS update maps each side onto one half of the bar
                        if (fc.twsFota) {
                            int half = progress / 2;
                            fc.progress = half;
                            if (fc.agentDone) {
                                half += 50;
                                fc.progress = half;
                            }
                        }
                        int reported = fc.progress;
                        // Anything above 50 is reported one lower, so a final raw 100 shows as 99.
                        // A value of 50 or less passes unchanged.
                        if (reported > 50) {
                            reported--;
                        }
                        AB155xFotaControl.reportProgress(fc, reported);
                    }
                }
                return;
            default:
                for (FotaPartnerWrapper entry : (Collection<FotaPartnerWrapper>) listenerMap.values()) {
                    if (entry != null) {
                        int ordinal = fotaRole.ordinal();
                        AB1562FotaControl fc = entry.control;
                        fc.logger.d("AB1562FotaControl",
                                StringUtil.joinValues("function = onProgressChanged: role: ", ordinal, progress, "; progress: "));
                        // Raw 0 and 100 are never reported here, and a missing fotaSettings also
                        // ends in the skip log. A background update drops raw 50 silently, without
                        // that log line.
                        if (progress != 0 && progress != 100) {
                            FotaSettings settings = fc.fotaSettings;
                            if (settings != null) {
                                if (settings.isBackgroundFOTA() && progress == 50) {
                                    continue;
                                }
                                // A device without a partner reports its raw value directly.
                                if (!fc.hasPartner) {
                                    fc.progress = progress;
                                    AB1562FotaControl.reportProgress(fc, progress);
                                    continue;
                                }
                                if (fc.twsFota) {
                                    // The second stage maps raw 50 to 100 onto the upper half: the
                                    // role whose ordinal equals the partner id gets 75 to 100, and
                                    // the other role gets 50 to 75. Example: raw 80 gives 90 or
                                    // 65. Below 50 the difference is negative and integer division
                                    // truncates toward zero, so raw 20 gives 60 or 35.
                                    if (fc.secondStage) {
                                        if (ordinal == FotaRole.PARTNER.getId()) {
                                            if (progress == 50) {
                                                fc.progress = 75;
                                            } else {
                                                fc.progress = (progress - 50) / 2 + 75;
                                            }
                                        } else if (progress == 50) {
                                            fc.progress = progress;
                                        } else {
                                            fc.progress = (progress - 50) / 2 + 50;
                                        }
                                    } else if (fc.progress != 50) {
                                        fc.progress = progress / 2;
                                        if (ordinal == FotaRole.PARTNER.getId()) {
                                            fc.progress += 25;
                                        }
                                    }
                                } else {
                                    // Without TWS but with a partner, the bar is split in halves.
                                    // Raw 40 gives 20 for the agent side and 70 for the role
                                    // matching the partner id.
                                    fc.progress = progress / 2;
                                    if (ordinal == FotaRole.PARTNER.getId()) {
                                        fc.progress += 50;
                                    }
                                }
                                AB1562FotaControl.reportProgress(fc, fc.progress);
                                continue;
                            }
                        }
                        fc.logger.d("AB1562FotaControl", "state = skip this progress update!");
                    }
                }
                return;
        }
    }

    /**
     * A success byte of 0 becomes true and any other value false, and the partner byte is passed
     * on unchanged. Type 5 calls MmiFlowWrapper.onResult and other types call
     * DeviceControlImpl.onMmiResult.
     */
    public void notifyMmiResult(byte partner, byte success) {
        switch (type) {
            case 5:
                for (MmiResultListener entry : (Collection<MmiResultListener>) listenerMap.values()) {
                    if (entry != null) {
                        if (success == 0) {
                            ((MmiFlowWrapper) entry).onResult(true, partner);
                            continue;
                        }
                        ((MmiFlowWrapper) entry).onResult(false, partner);
                    }
                }
                return;
            default:
                for (FlowEventListener lm : (Collection<FlowEventListener>) listenerMap.values()) {
                    if (lm != null) {
                        if (success == 0) {
                            ((DeviceControlImpl) lm).onMmiResult(true, partner);
                            continue;
                        }
                        ((DeviceControlImpl) lm).onMmiResult(false, partner);
                    }
                }
                return;
        }
    }
}

package lorvevel.device.control;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.anc.AncManager;
import app.lorvevel.mmi.MmiListener;
import app.lorvevel.handler.ListenerManager;
import app.codec.CommandCodec;
import flow.FlowEventListener;
import gesture.GestureInfo;
import host.Transport;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;
import mmi.AncStatusListener;
import mmi.MmiManager;
import role.FotaRole;
import app.renmezo.command.BaseRequest;
import stage.DeviceNameRelayStage;
import stage.DeviceNameStage;
import stage.KeyMapStage;

/**
 * The AB158x family's device control (the tree also calls it SessionController). The named
 * settings (conversation denoising, in-ear detection, dynamic left/right, LE Audio broadcast,
 * group chat) run as {@link SettingsFlowTask}s: each queues named-command stages on the chip's MMI
 * manager (mode 2) and answers through the request's {@link ResultListener}, which hands it to a
 * SettingsFlowTask (type 18 for a change, any other for a read) on the SDK's thread. Auto play/pause and auto
 * power-off run as the 1568 setting requests on the same manager and are answered through the
 * {@link AncStatusListener} calls of its ListenerManager. Device info, battery, device name, TWS
 * status and the custom command run on deviceChannel (MmiManager mode 0) with the MMI stages of
 * Ab155xDeviceControl and are answered through the {@link MmiListener} calls. A flow type this
 * control does not know makes execFlow return false, the SDK manager's failure path.
 */
public final class DeviceControlImpl extends LorvevelControlBase implements LorvevelDeviceControl, FlowEventListener, AncStatusListener, MmiListener {
    public final String logTag = "AB158xDeviceControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /** The SDK manager: the flow queue, its lock and the running flow. */
    public final LorvevelSdkManager deviceSession;
    /** The connector: its factory holds the Context that resolves command names. */
    public final DeviceConnector connectionContext;
    public final LorvevelDevice agentDevice;
    /** The TWS partner, filled by the device info and battery reads. */
    public final LorvevelDevice partnerDevice;
    /** The MMI manager in mode 0 on the same link: the device info, battery, name, TWS status and custom command stages. */
    public final MmiManager deviceChannel;
    /** The chip's MMI manager in mode 2: every named-command stage is queued here. */
    public final MmiManager ancTaskQueue;
    /** The agent's common RACE queries on the same link. */
    public final LorvevelCommonMgr agentCommands;
    /** ANC and environment detection on the same link. */
    public final AncManager advancedControl;
    /** The ANC calibration, wind and ear-compensation flows on advancedControl. */
    public final AncFlows ancFlows;
    /** Which earbud the agent is; ListenerManager flips its left/right reports by it. */
    public volatile boolean agentIsRight = false;
    /** Gestures read from the two dynamic L/R NV keys (GET_DYNAMIC_LR_GESTURE_STATUS). */
    public ArrayList<GestureInfo> pendingFlows = new ArrayList<>();
    /** Gestures to write to the two dynamic L/R NV keys (SET_DYNAMIC_LR_GESTURE_STATUS). */
    public ArrayList<GestureInfo> nvKeyList = new ArrayList<>();
    /** Answers its request as a read result. */
    public final SettingsFlowTask readResult = new SettingsFlowTask(this, 21);
    /** Answers its request as a changed result. */
    public final SettingsFlowTask changedResult = new SettingsFlowTask(this, 18);

    public DeviceControlImpl(LorvevelSdkManager session, DeviceConnector connector) {
        this.deviceSession = session;
        this.connectionContext = connector;
        this.agentDevice = connector.device;
        String address = this.agentDevice.getTargetAddr();
        Transport transport = connector.connectionFactory.getTransport(address);
        ConnectParams link;
        if (this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || this.agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            link = new BleLink(address);
            link.relatedDeviceMac = this.agentDevice.getRelatedDeviceMAC();
        } else {
            link = new ClassicLink(address);
        }
        this.ancTaskQueue = new MmiManager(transport, session.handler, 2);
        // A request the device answers with a failure status stops the queue, so its flow gets onStopped.
        this.ancTaskQueue.stopWhenFail = true;
        // The manager's notifications (answers, stops, timeouts, device notifies) come back here.
        ((ListenerManager) this.ancTaskQueue.listenerMgr).listenerMap.put(this.logTag, this);
        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(this.agentDevice.getPreferredProtocol());
        this.deviceChannel = new MmiManager(transport, session.handler, 0);
        // A stage whose status is checked (the name writes) stops the queue when it fails, so its
        // flow gets onStopped.
        this.deviceChannel.addListener(this.logTag, this);
        this.deviceChannel.enabled = true;
        this.deviceChannel.stopWhenFail = true;
        this.agentCommands = new LorvevelCommonMgr(address, transport, link, session.handler);
        this.advancedControl = new AncManager(transport, session.handler);
        this.ancFlows = new AncFlows(session, this.advancedControl, this.logTag, this::postResult);
    }

    @Override
    public Object getLorvevelMmiMgr() {
        return this.ancTaskQueue;
    }

    /** The SettingsFlowTask type that runs a flow, or -1 for a flow this control does not run. */
    static int settingsTypeOf(FlowRequest request) {
        switch (request.flowType) {
            case SET_CONVERSATION_DENOISING_SWITCH_ON: return 0;
            case STOP_RENMEZO_BIS: return 1;
            case RESET_RENMEZO_BIS: return 2;
            case SET_RENMEZO_BROADCAST_CODE: return 3;
            case GET_RENMEZO_BIS_STATE: return 4;
            case SCAN_RENMEZO_BROADCAST_SOURCE: return 5;
            case SET_DYNAMIC_LR_GESTURE_STATUS: return 6;
            case GET_DYNAMIC_LR_GESTURE_STATUS: return 7;
            case SET_ANC_PT_IN_EAR_DETECTION: return 8;
            case SET_CONVERSATION_DENOISING_PT_GAIN_LEVEL: return 9;
            case PLAY_RENMEZO_BIS_SUB_GROUP: return request.params.containsKey("KEY_BIS_PLAY_INDEX") ? 25 : 10;
            case SET_GROUP_CHAT_INFO_ACTIVE_SWITCH_STATUS: return 11;
            case CHECK_GROUP_CHAT_CAPABILITY: return 12;
            case SET_GROUP_CHAT_SWITCH_STATUS: return 13;
            case DELETE_GROUP_CHAT_INFO: return 14;
            case GET_GROUP_CHAT_LIST_INFO: return 15;
            case GET_GROUP_CHAT_SWITCH_STATUS: return 16;
            case SET_CONVERSATION_DENOISING_EQ_MODE: return 17;
            case SET_DYNAMIC_LR_STATUS: return 20;
            case SELECT_RENMEZO_BROADCAST_SOURCE: return 19;
            case GET_CONVERSATION_DENOISING_SETTING: return 21;
            case GET_GROUP_CHAT_CONTEXT_INFO: return 23;
            case ADD_GROUP_CHAT_INFO: return 24;
            default: return -1;
        }
    }

    @Override
    public boolean execFlow(FlowRequest request) {
        this.logger.d(this.logTag, "function = execFlow: " + request.flowType);
        request.partnerExisting = this.deviceSession.isPartnerExisting;
        // Reads answer on the read path, everything else on the changed path, on the SDK's thread:
        // an answer comes on the packet thread, which holds the MMI manager's task lock, and the
        // result takes the flow lock, which a flow being started holds while it queues its stages.
        String name = request.flowType.name();
        SettingsFlowTask result = name.startsWith("GET_") || name.startsWith("CHECK_") ? this.readResult : this.changedResult;
        request.resultListener = (status, msg) -> this.deviceSession.handler.post(() -> result.onResult(status, msg));
        if (this.execDeviceSetting(request) || this.ancFlows.execute(request)) {
            return true;
        }
        int type = settingsTypeOf(request);
        if (type < 0) {
            return false;
        }
        new SettingsFlowTask(this, type).execute(request);
        return true;
    }

    /** Starts one of the device settings the named-command flows do not cover; false for any other flow. */
    private boolean execDeviceSetting(FlowRequest request) {
        HashMap<String, Object> params = request.params;
        switch (request.flowType) {
            case GET_DEVICE_INFO:
                // answered by notifyFwInfo: the agent's alone, or the partner's with both devices
                this.deviceChannel.queryModuleStatus();
                this.deviceChannel.syncRoleState(FotaRole.AGENT);
                this.agentDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                this.deviceChannel.getFwVersion(FotaRole.AGENT);
                this.deviceChannel.setRoleDevice(FotaRole.AGENT);
                if (request.partnerExisting) {
                    this.deviceChannel.syncRoleState(FotaRole.PARTNER);
                    this.deviceChannel.getFwVersion(FotaRole.PARTNER);
                    this.deviceChannel.setRoleDevice(FotaRole.PARTNER);
                    this.agentDevice.setRole(DeviceRole.TWS_MASTER);
                    this.agentDevice.setConnectable(true);
                    this.partnerDevice.setDeviceMAC(this.agentDevice.getTargetAddr());
                    this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    this.partnerDevice.setConnectable(false);
                } else {
                    this.agentDevice.setRole(DeviceRole.MASTER);
                    this.agentDevice.setConnectable(true);
                }
                return true;
            case GET_BATTERY_INFO:
                // answered by notifyBattery of the last role asked
                this.deviceChannel.requestAgentStatus(FotaRole.AGENT.getId());
                if (request.partnerExisting) {
                    this.deviceChannel.requestAgentStatus(FotaRole.PARTNER.getId());
                }
                return true;
            case GET_TWS_CONNECT_STATUS:
                // the agent's channel, then the partner query; answered by notifyPartnerExisting
                this.deviceChannel.queryModuleStatus();
                this.deviceChannel.stageQueue.offer(new KeyMapStage(this.deviceChannel));
                this.deviceChannel.pollStageQueue();
                return true;
            case SET_DEVICE_NAME:
                // Earbuds are renamed only together with their partner. Answered by
                // OnRespSuccess of the name stage (the relay one when there is a partner).
                if (this.deviceSession.deviceType == DeviceType.EARBUDS && !request.partnerExisting) {
                    this.dispatchResult(request, LorvevelStatusCode.STATUS_CANCEL, "CANCEL: Partner is not found.");
                } else {
                    this.deviceChannel.setDeviceName((String) params.get("DEVICE_NAME"), request.partnerExisting);
                }
                return true;
            case SEND_CUSTOM_CMD:
                // answered by notifyCustomCommandResp with the device's whole answer
                this.deviceChannel.sendCustomCommand((Byte) params.get("RESP_CUSTOM_TYPE"), (byte[]) params.get("SEND_CUSTOM_CMD"));
                return true;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                // in-ear detection is what pauses and resumes the music; answered by onIrOnOff
                this.ancTaskQueue.getInearEnableStatus();
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                this.ancTaskQueue.setInearEnableStatus((Boolean) params.get("AUTO_PAUSE_ONOFF"));
                return true;
            case GET_AUTO_POWER_OFF_STATUS:
                // answered by onAutoPowerOffStatus
                this.ancTaskQueue.getAutoPowerOffStatus();
                return true;
            case SET_AUTO_POWER_OFF_STATUS: {
                // 0 minutes turns auto power-off off
                int time = (Integer) params.get("AUTO_POWER_OFF");
                this.ancTaskQueue.setAutoPowerOffStatus(time, time != 0);
                return true;
            }
            default:
                return false;
        }
    }

    // ---- results ----

    /** Hands content as the request's result: code 0 is success, any other code a failure. */
    public void postResult(FlowRequest request, byte code, Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(request.messageId);
        msg.setMsgContent(content);
        this.deliver(request, code == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /** Ends the request with status and reason as content. */
    public void dispatchResult(FlowRequest request, LorvevelStatusCode status, String reason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(request.messageId);
        msg.setMsgContent(reason);
        this.deliver(request, status, msg);
    }

    /** Ends the request with STATUS_FAIL and "FAIL: " plus the reason (logged when it has no result listener). */
    @Override
    public void failResult(FlowRequest request, String reason) {
        this.dispatchResult(request, LorvevelStatusCode.STATUS_FAIL, "FAIL: " + reason);
    }

    private void deliver(FlowRequest request, LorvevelStatusCode status, LorvevelBaseMsg msg) {
        ResultListener listener = request.resultListener;
        if (listener != null) {
            listener.onResult(status, msg);
        } else {
            this.logger.i(this.logTag, "ResultUpdate is null, it is old architecture flow.");
        }
    }

    /** A result for the running flow, read or changed as its request says. */
    public void updateResult(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        this.deliver(running, status, msg);
    }

    /** Global listeners' read: nothing but the request's own listener hears reads. */
    public void notifyRead(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.logger.d(this.logTag, "function = notifyRead: " + msg.getMsgID());
    }

    /** Every change also goes to the global listeners. */
    public void notifyChanged(LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.dispatchGlobalResult(status, msg);
    }

    // ---- MMI manager callbacks (through ListenerManager) ----

    public void onStopped(String reason) {
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        this.failResult(running, reason);
    }

    public void onResponseTimeout() {
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        this.dispatchResult(running, LorvevelStatusCode.STATUS_TIMEOUT, "TIMEOUT: " + running.flowType);
    }

    /**
     * Named-command stages answer through their own callbacks; of the mode-0 name writes, the one
     * that ends SET_DEVICE_NAME answers it: the agent's stage alone, the relay stage with a
     * partner.
     */
    public void OnRespSuccess(String stageName) {
        this.logger.d(this.logTag, "state = OnRespSuccess - " + stageName);
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null || running.flowType != FlowType.SET_DEVICE_NAME) {
            return;
        }
        String last = running.partnerExisting ? DeviceNameRelayStage.class.getSimpleName() : DeviceNameStage.class.getSimpleName();
        if (stageName.equals(last)) {
            this.postResult(running, (byte) 0, running.params.get("DEVICE_NAME"));
        }
    }

    // ---- the 1568 setting requests on the same manager (ListenerManager, as AncStatusListener) ----

    /** Answers the running flow when it is one of types; false when it is not. */
    private boolean answerRunning(Object content, FlowType... types) {
        FlowRequest running = this.deviceSession.runningFlow;
        if (running != null) {
            for (FlowType type : types) {
                if (running.flowType == type) {
                    this.postResult(running, (byte) 0, content);
                    return true;
                }
            }
        }
        return false;
    }

    /** The auto power-off time in minutes (0 = off). */
    public void onAutoPowerOffStatus(int time) {
        this.answerRunning(time, FlowType.GET_AUTO_POWER_OFF_STATUS, FlowType.SET_AUTO_POWER_OFF_STATUS);
    }

    /** In-ear detection on or off: the auto play/pause switch. */
    public void onIrOnOff(byte onOff) {
        this.answerRunning(onOff != 0, FlowType.GET_AUTO_PLAY_PAUSE_STATUS, FlowType.SET_AUTO_PLAY_PAUSE_STATUS);
    }

    // The other 1568 answers belong to settings this control does not run.

    public void onAdvancedPassthroughOnOff(byte onOff) {
    }

    public void onTouchOnOff(byte onOff) {
    }

    public void onProgramMode(byte mode) {
    }

    public void onShareModeOnOff(byte mode) {
    }

    public void onShareModeStatus(byte status) {
    }

    public void onStatusValue(short value) {
    }

    public void onDataRead(byte[] data) {
    }

    public void onStatusChanged(int moduleId, byte status) {
    }

    // ---- deviceChannel (MmiManager mode 0) answers, as MmiListener ----

    /** Kept on the SDK manager; answers GET_TWS_CONNECT_STATUS. */
    public void notifyPartnerExisting(boolean existing) {
        this.logger.d(this.logTag, "function = notifyPartnerIsExisting: " + existing);
        this.deviceSession.setPartnerExisting(existing);
        this.answerRunning(existing, FlowType.GET_TWS_CONNECT_STATUS);
    }

    /** The agent's side gives both devices' audio channels. */
    public void notifyAgentIsRight(boolean agentIsRight) {
        this.logger.d(this.logTag, "function = notifyAgentIsRight: " + agentIsRight);
        this.agentIsRight = agentIsRight;
        this.agentDevice.setChannel(agentIsRight ? AudioChannel.STEREO_RIGHT : AudioChannel.STEREO_LEFT);
        this.partnerDevice.setChannel(agentIsRight ? AudioChannel.STEREO_LEFT : AudioChannel.STEREO_RIGHT);
    }

    public void notifyFwVersion(byte role, String version) {
        this.logger.d(this.logTag, "function = notifyFwVersion: role: " + role + "; version: " + version);
        (role == FotaRole.AGENT.getId() ? this.agentDevice : this.partnerDevice).setFirmwareVer(version);
    }

    public void notifyFwInfo(byte role, String vid, String pid) {
        this.onFwInfo(role, vid, pid);
    }

    /**
     * VID and PID of role (the PID is also the MID). Answers GET_DEVICE_INFO with the agent alone
     * when no partner was asked, else on the partner's report with both devices.
     */
    public void onFwInfo(byte role, String vid, String pid) {
        this.logger.d(this.logTag, "function = notifyFwInfo: role: " + role);
        LorvevelDevice reported = role == FotaRole.AGENT.getId() ? this.agentDevice : this.partnerDevice;
        reported.setDeviceVid(vid);
        reported.setDevicePid(pid);
        reported.setDeviceMid(pid);
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null || running.flowType != FlowType.GET_DEVICE_INFO) {
            return;
        }
        if (reported == this.agentDevice && running.partnerExisting) {
            return;
        }
        LinkedList<LorvevelDevice> devices = new LinkedList<>();
        devices.add(this.agentDevice);
        if (reported != this.agentDevice) {
            devices.add(this.partnerDevice);
        }
        this.postResult(running, (byte) 0, devices);
    }

    /**
     * The battery level of role. Answers GET_BATTERY_INFO on the agent's report when no partner
     * was asked (the partner's level is then -1), else on the partner's.
     */
    public void notifyBattery(byte role, byte level) {
        this.logger.d(this.logTag, "function = OnBattery: role: " + role + "; level: " + level);
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null) {
            this.logger.d(this.logTag, "state = mRunningFlow is null");
            return;
        }
        boolean last = role == FotaRole.AGENT.getId() ? !running.partnerExisting : role == FotaRole.PARTNER.getId();
        if (role == FotaRole.AGENT.getId()) {
            this.agentDevice.setBatteryInfo(level);
            if (last) {
                this.partnerDevice.setBatteryInfo(-1);
            }
        } else {
            this.partnerDevice.setBatteryInfo(level);
        }
        if (last && running.flowType == FlowType.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(this.agentDevice.getBatteryInfo());
            info.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            this.postResult(running, (byte) 0, info);
        }
    }

    /** A name read by the device info flow; an empty name counts only as the public one. */
    public void notifyDeviceName(byte role, boolean isPublicName, String deviceName) {
        if (this.deviceSession.runningFlow == null || (deviceName.length() == 0 && !isPublicName)) {
            return;
        }
        (role == FotaRole.AGENT.getId() ? this.agentDevice : this.partnerDevice).setDeviceName(deviceName);
    }

    /**
     * The device's answer to SEND_CUSTOM_CMD, whole. The Dart side sends it without a listener
     * and gets device data through the global listeners, so they read it then.
     */
    public void notifyCustomCommandResp(byte[] data) {
        FlowRequest running = this.deviceSession.runningFlow;
        if (running == null || running.flowType != FlowType.SEND_CUSTOM_CMD) {
            this.logger.d(this.logTag, "state = no custom command running");
            return;
        }
        if (running.listener == null) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            msg.setMsgContent(data);
            this.dispatchGlobalRead(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        this.postResult(running, (byte) 0, data);
    }

    // The other mode-0 answers belong to settings this control runs elsewhere or not at all.

    public void notifyGetGestureInfo(byte role) {
    }

    public void notifySetKeyMap() {
    }

    public void notifyFlowIdle() {
    }

    public void notifyFlowCheckV() {
    }

    public void notifyIdleState() {
    }

    public void notifyAncOffDone() {
    }

    public void notifyGameModeState(byte status) {
    }

    public void notifyReloadNv(boolean status, byte role) {
    }

    public void notifySetAncPassThruGain() {
    }

    public void notifySetAncPassThruPureGainOnly(short gain) {
    }

    public void notifyPassThruGain(short gain) {
    }

    public void notifyGameModeChanged(boolean enable) {
    }

    public void notifyAutoPause(byte status) {
    }

    public void notifyUpdateDeviceStatus(int notifyId, int status) {
    }

    public void notifyUpdateDeviceData(int notifyId, Object content) {
    }

    public void notifyGetVaIndex(byte role, byte vaIndex) {
    }

    public void notifySetVaIndex() {
    }

    public void notifyLeakageDetectionStatus(byte status, byte[] data) {
    }

    public void notifyAncStatusGain(byte ancState, short gain) {
    }

    public void notifyAncStatusWithGain(byte ancState, short gain, byte mode) {
    }

    public void notifyAncData(byte[] ancData) {
    }

    /** Set results of the 158x path come back through the named-command callbacks; this only logs. */
    public void onSetResult() {
        this.logger.d(this.logTag, "state = onSetResult");
    }

    /** Gestures are read through GET_DYNAMIC_LR_GESTURE_STATUS; this only logs the report. */
    public void onGestureInfo(byte role) {
        this.logger.d(this.logTag, "state = onGestureInfo - role: " + role);
    }

    /** MMI results of the 158x path come back through the named-command callbacks; this only logs. */
    public void onMmiResult(boolean success, byte partner) {
        this.logger.d(this.logTag, "state = onMmiResult - success: " + success + ", partner: " + partner);
    }

    // ---- device notifications (MmiManager mode 2): pushed to the global listeners ----

    public void onShareModeState(byte state) {
        this.push(LorvevelMessageID.SHARE_MODE_STATE, new LorvevelShareModeInfo(state));
    }

    /** An app notify of the device: module id + 200 and its status. */
    public void onEventStatus(int moduleId, byte status) {
        this.push(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE, new int[]{moduleId, status});
    }

    /** An LE audio notify of the device: its race id and the whole packet. */
    public void onDataUpdate(int raceId, byte[] packet) {
        this.push(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE, packet);
    }

    private void push(LorvevelMessageID id, Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(id);
        msg.setMsgContent(content);
        msg.setPush(true);
        this.notifyChanged(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    // ---- gestures ----

    /** LorvevelGestureSettings to GestureInfo; a null list throws. */
    public ArrayList<GestureInfo> toGestureList(List list) {
        ArrayList<GestureInfo> result = new ArrayList<>();
        for (Object item : list) {
            LorvevelGestureSettings settings = (LorvevelGestureSettings) item;
            result.add(new GestureInfo(settings.getGestureId(), settings.getActionId()));
        }
        return result;
    }

    public ArrayList<LorvevelGestureSettings> toGestureSettingsList(ArrayList<GestureInfo> list) {
        ArrayList<LorvevelGestureSettings> result = new ArrayList<>();
        for (GestureInfo info : list) {
            result.add(new LorvevelGestureSettings(info.gestureId, info.actionId));
        }
        return result;
    }

    /** For logs: "<GestureID,ActionID> <1,2> <3,4> ", or "null" for an empty list. */
    public String formatGestureList(List<GestureInfo> list) {
        if (list == null || list.isEmpty()) {
            return "null";
        }
        StringBuilder buff = new StringBuilder("<GestureID,ActionID> ");
        for (GestureInfo info : list) {
            buff.append('<').append(info.gestureId).append(',').append(info.actionId).append("> ");
        }
        return buff.toString();
    }

    private BaseRequest namedStage(String name) {
        return new BaseRequest(this.ancTaskQueue, (Context) this.connectionContext.connectionFactory.context, name);
    }

    /**
     * The named command for role: the agent's as it is, the partner's relayed through the agent
     * (id 3329, answered as type 93, carrying the partner entry and the command).
     */
    private BaseRequest namedStage(String name, FotaRole role) {
        BaseRequest stage = this.namedStage(name);
        if (role == FotaRole.PARTNER) {
            stage.stageName = name + "_RELAY";
            stage.isRelay = true;
            stage.relayRaceId = stage.raceId;
            stage.raceId = 3329;
            stage.raceType = 93;
        }
        return stage;
    }

    /** Writes nvKeyList to key -3345 (the gestures as GET_DYNAMIC_LR_GESTURE_STATUS reads them first). */
    public void updateNvKeyResp(FlowRequest request, FotaRole role) {
        this.writeGestureKey(request, role, (short) -3345, false);
    }

    /** Writes nvKeyList to key -3370 (the dynamic L/R gestures). */
    public void updateNvKey(FlowRequest request, FotaRole role) {
        this.writeGestureKey(request, role, (short) -3370, true);
    }

    private void writeGestureKey(FlowRequest request, FotaRole role, short key, boolean dynamicLr) {
        CommandCodec.flipParity = false;
        CommandCodec.protocolV1 = dynamicLr;
        BaseRequest stage = this.namedStage("WRITE_NVKEY", role);
        stage.putShort("nvkey_id", key);
        stage.putBytes("data", CommandCodec.compile(this.nvKeyList));
        this.ancTaskQueue.enqueueStage(stage);
    }

    /** Makes one side reload a key; the last reload answers the request with nvKeyList. */
    public void reloadNvKey(FlowRequest request, short key, FotaRole role, boolean last) {
        BaseRequest stage = this.namedStage("RELOAD_NVKEY", role);
        stage.putShort("nvkey_id", key);
        stage.callback = new GestureSyncTask(this, last, request);
        this.ancTaskQueue.enqueueStage(stage);
    }

    // ---- API ----

    private void queue(FlowType type, LorvevelMessageID id, LorvevelDeviceListener listener, Object... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        this.deviceSession.addFlow(new FlowRequest(type, id, params, listener));
    }

    private void notSupported() {
        this.logger.e(this.logTag, "error = Not Support");
    }

    @Override public void getRenmeZoBisState(LorvevelDeviceListener l) { queue(FlowType.GET_RENMEZO_BIS_STATE, LorvevelMessageID.RENMEZO_BIG_SYNC, l); }
    @Override public void selectRenmeZoBroadcastSource(LorvevelRenmeZoBroadcastSource source, LorvevelDeviceListener l) { queue(FlowType.SELECT_RENMEZO_BROADCAST_SOURCE, LorvevelMessageID.RENMEZO_BROADCAST_SOURCE, l, "KEY_BIS_BROADCAST_SOURCE", source); }
    @Override public void stopRenmeZoBis(LorvevelDeviceListener l) { queue(FlowType.STOP_RENMEZO_BIS, LorvevelMessageID.RENMEZO_BIS_TERMINATED, l); }
    @Override public void resetRenmeZoBis(LorvevelDeviceListener l) { queue(FlowType.RESET_RENMEZO_BIS, LorvevelMessageID.RENMEZO_BIS_TERMINATED, l); }
    @Override public void setRenmeZoBroadcastCode(byte[] bytes, LorvevelDeviceListener l) { queue(FlowType.SET_RENMEZO_BROADCAST_CODE, LorvevelMessageID.RENMEZO_SET_BROADCAST_CODE, l, "KEY_BROADCAST_CODE", bytes); }
    @Override public void scanRenmeZoBroadcastSource(int mode, LorvevelDeviceListener l) { queue(FlowType.SCAN_RENMEZO_BROADCAST_SOURCE, LorvevelMessageID.RENMEZO_BROADCAST_SOURCE, l, "KEY_BIS_SCAN_MODE", mode); }
    @Override public void playRenmeZoBisSubGroup(LorvevelRenmeZoSubGroup subGroup, LorvevelDeviceListener l) { queue(FlowType.PLAY_RENMEZO_BIS_SUB_GROUP, LorvevelMessageID.RENMEZO_SUBGROUP, l, "KEY_BIS_PLAY_SBUGROUP", subGroup); }
    @Override public void playRenmeZoBisSubGroup(int index, LorvevelDeviceListener l) { queue(FlowType.PLAY_RENMEZO_BIS_SUB_GROUP, LorvevelMessageID.RENMEZO_SUBGROUP, l, "KEY_BIS_PLAY_INDEX", index); }
    @Override public void checkGroupChatCapability(LorvevelDeviceListener l) { queue(FlowType.CHECK_GROUP_CHAT_CAPABILITY, LorvevelMessageID.GET_CHIP_SETTING, l); }
    @Override public void deleteGroupChatInfo(int index, LorvevelDeviceListener l) { queue(FlowType.DELETE_GROUP_CHAT_INFO, LorvevelMessageID.GET_CHIP_SETTING, l, "KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX", index); }
    @Override public void setGroupChatInfoActiveSwitchStatus(int index, int onOff, LorvevelDeviceListener l) { queue(FlowType.SET_GROUP_CHAT_INFO_ACTIVE_SWITCH_STATUS, LorvevelMessageID.GET_CHIP_SETTING, l, "KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX", index, "KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF", onOff); }
    @Override public void getGroupChatContextInfo(int index, LorvevelDeviceListener l) { queue(FlowType.GET_GROUP_CHAT_CONTEXT_INFO, LorvevelMessageID.GET_CHIP_SETTING, l, "KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX", index); }
    @Override public void addGroupChatInfo(int active, int role, LorvevelGroupChatContextInfo info, LorvevelDeviceListener l) { queue(FlowType.ADD_GROUP_CHAT_INFO, LorvevelMessageID.GET_CHIP_SETTING, l, "KEY_GROUP_CHAT_ADD_INFO_ACTIVE", active, "KEY_GROUP_CHAT_ADD_INFO_ROLE", role, "KEY_GROUP_CHAT_ADD_INFO_CONTEXT_INFO", info); }
    @Override public void setGroupChatSwitchStatus(int status, LorvevelDeviceListener l) { queue(FlowType.SET_GROUP_CHAT_SWITCH_STATUS, LorvevelMessageID.GET_CHIP_SETTING, l, "KEY_GROUP_CHAT_SET_SWITCH", status); }
    @Override public void getGroupChatSwitchStatus(LorvevelDeviceListener l) { queue(FlowType.GET_GROUP_CHAT_SWITCH_STATUS, LorvevelMessageID.GET_CHIP_SETTING, l); }
    @Override public void getGroupChatListInfo(LorvevelDeviceListener l) { queue(FlowType.GET_GROUP_CHAT_LIST_INFO, LorvevelMessageID.GET_CHIP_SETTING, l); }
    @Override public void setDynamicLRGestureStatus(List gestureList, LorvevelDeviceListener l) { queue(FlowType.SET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, l, "KEY_DYNAMIC_LR_GESTURE_LIST", gestureList); }
    @Override public void getDynamicLRGestureStatus(int side, LorvevelDeviceListener l) { queue(FlowType.GET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, l, "KEY_DYNAMIC_LR_GESTURE", side); }
    @Override public void setDynamicLRStatus(int status, LorvevelDeviceListener l) { queue(FlowType.SET_DYNAMIC_LR_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, l, "KEY_DYNAMIC_LR_STATUS", status); }
    @Override public void setAncPtInEarDetection(int param, LorvevelDeviceListener l) { queue(FlowType.SET_ANC_PT_IN_EAR_DETECTION, LorvevelMessageID.ANC_STATUS, l, "KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF", param); }
    @Override public void setConversationDenoisingEqMode(int param, LorvevelDeviceListener l) { queue(FlowType.SET_CONVERSATION_DENOISING_EQ_MODE, LorvevelMessageID.ANC_STATUS, l, "KEY_CONVERSATION_DENOISING_EQ_MODE", param); }
    @Override public void setConversationDenoisingPtGainLevel(int param, LorvevelDeviceListener l) { queue(FlowType.SET_CONVERSATION_DENOISING_PT_GAIN_LEVEL, LorvevelMessageID.ANC_STATUS, l, "KEY_CONVERSATION_DENOISING_PT_GAIN", param); }
    @Override public void setConversationDenoisingSwitchOn(LorvevelDeviceListener l) { queue(FlowType.SET_CONVERSATION_DENOISING_SWITCH_ON, LorvevelMessageID.ANC_STATUS, l); }
    @Override public void getConversationDenoisingSetting(LorvevelDeviceListener l) { queue(FlowType.GET_CONVERSATION_DENOISING_SETTING, LorvevelMessageID.ANC_STATUS, l); }

    // ANC calibration, wind detection and ear compensation: flows on advancedControl.
    @Override public void startAncUserTrigger(LorvevelAncUserTriggerSettings p, LorvevelDeviceListener l) { queue(FlowType.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_COEF, l, "KEY_STATUS", p); }
    @Override public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings p, LorvevelDeviceListener l) { queue(FlowType.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_COEF, l, "KEY_STATUS", p); }
    @Override public void stopAncUserTrigger(LorvevelDeviceListener l) { this.ancFlows.stop(l); }
    @Override public void restoreAncUserTriggerCoef(LorvevelDeviceListener l) { queue(FlowType.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_COEF, l); }
    @Override public void setWindDetectionStatus(int s, LorvevelDeviceListener l) { queue(FlowType.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, l, "KEY_STATUS", s); }
    @Override public void getWindDetectionStatus(LorvevelDeviceListener l) { queue(FlowType.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, l); }
    @Override public void getEarCanalCompensationStatus(LorvevelDeviceListener l) { queue(FlowType.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS, l); }

    // Settings the other chips run through their MMI stages: see execDeviceSetting.
    @Override public void setDeviceName(String name, LorvevelDeviceListener l) { queue(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, l, "DEVICE_NAME", name); }
    @Override public void getDeviceInfo(LorvevelDeviceListener l) { queue(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, l); }
    @Override public void getBatteryInfo(LorvevelDeviceListener l) { queue(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, l); }
    @Override public void setAutoPlayPauseStatus(boolean status, LorvevelDeviceListener l) { queue(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, l, "AUTO_PAUSE_ONOFF", status); }
    @Override public void getAutoPlayPauseStatus(LorvevelDeviceListener l) { queue(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, l); }
    @Override public void getAutoPowerOffStatus(LorvevelDeviceListener l) { queue(FlowType.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.GET_CHIP_SETTING, l); }
    @Override public void setAutoPowerOffStatus(int status, LorvevelDeviceListener l) { queue(FlowType.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.GET_CHIP_SETTING, l, "AUTO_POWER_OFF", status); }
    @Override public void getTwsConnectStatus(LorvevelDeviceListener l) { queue(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, l); }
    @Override public void sendCustomCommand(LorvevelCmdSettings cmd, LorvevelDeviceListener l) { queue(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, l, "SEND_CUSTOM_CMD", cmd.getCommand(), "RESP_CUSTOM_TYPE", cmd.getRespType()); }

    @Override public void suspendDsp(boolean b, LorvevelDeviceListener l) { notSupported(); }
    @Override public void resumeDsp(boolean b, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getLinkHistory(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setNvkeyInfo(LorvevelNvkeyInfo info, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getNvkeyInfo(boolean isRelay, short id, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setSmartSwitchStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getSmartSwitchStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getFullAdaptiveAncPerformance(int t, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdvancedPassthroughStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdaptiveEqInfo(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setFullAdaptiveAncStatus(int s, LorvevelFullAdaptiveAncInfo i, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getFullAdaptiveAncStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getDynamicLRStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setDeviceLink(byte[] a, int c, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAudioFeatureCapability(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getPairingModeState(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setPairingModeState(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setEnvironmentDetectionStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getEnvironmentDetectionInfo(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getEnvironmentDetectionStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo i, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getWindInfo(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setAdvancedPassthroughStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setAdaptiveEqDetectionStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setAdaptiveEqOutOfEarDetectionStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setAdaptiveEqSuspendedUpdateStatus(int s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getTouchStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setTouchStatus(int i, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setPureAncGain(double g, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setMultiAIStatus(int i, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getMultiAIStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setGameChatMixRatio(int v, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getGameChatMixRatio(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setGameMicVolume(int v, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getGameMicVolume(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getAncSetting(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setAncSetting(LorvevelAncSettings s, boolean save, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getGestureStatus(int g, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setGestureStatus(List g, LorvevelDeviceListener l) { notSupported(); }
    @Override public void resetGestureStatus(int g, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getShareModeState(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setShareMode(byte s, LorvevelDeviceListener l) { notSupported(); }
    @Override public void setFindMyBuds(int c, int b, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getFindMyBuds(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getRunningOTAInfo(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getSidetoneState(LorvevelDeviceListener l) { notSupported(); }
    @Override public void setSidetoneState(LorvevelSidetoneInfo i, LorvevelDeviceListener l) { notSupported(); }
    @Override public void getSealingStatus(LorvevelDeviceListener l) { notSupported(); }
    @Override public void getSealingStatusWithMusic(String c, LorvevelDeviceListener l) { notSupported(); }
}

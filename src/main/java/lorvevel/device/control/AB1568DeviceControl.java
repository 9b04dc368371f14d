/*
 * Every supported call follows the same order. A public LorvevelDeviceControl method packs its
 * arguments into a params map under fixed keys (KEY_STATUS, DEVICE_NAME, KEY_SIDETONE_INFO and
 * others) and queues a FlowRequest with the message id of its answer. execFlow later reads those
 * same keys back with casts, so the boxed types on both sides must match. The answer callbacks
 * find their flow through sdkManager.runningFlow and end it with finishRequest or endRequest,
 * which deliver on a new thread through readResult or changedResult, chosen by the flow type's
 * GET_ prefix. partnerDevice and sidetoneState hold values between the several answers of one
 * flow.
 */
package lorvevel.device.control;

import com.lorvevel.liblogger.LorvevelLogger;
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
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.anc.AncManager;
import app.lorvevel.mmi.MmiListener;
import app.renmezo.command.BaseRequest;
import app.renmezo.command.ModeRequest;
import host.Transport;
import mmi.AncStatusListener;
import mmi.MmiManager;
import role.FotaRole;
import stage.DeviceNameRelayStage;
import stage.DeviceNameStage;
import stage.KeyMapStage;

/**
 * {@link LorvevelDeviceControl} of the AB1568 family (AB1568, AB1565_DUAL, AB1568_DUAL). Every
 * call queues a {@link FlowRequest} on the SDK manager; {@link #execFlow} turns it into requests
 * of the 1568 MMI manager (mmiManager, MmiManager mode 1): the setting requests of
 * app.renmezo.command, and the named LE Audio broadcast (BIS) commands that {@link BisOperation}
 * builds. Answers come back through the {@link AncStatusListener} calls (ListenerManager type 6)
 * or a request's callback, are matched to the running flow and handed on by
 * {@link #finishRequest}; an answer with no matching flow is a device push for the global
 * listeners. The device settings of the AB155x kind (device info, battery, device name, TWS
 * status, custom command) run on deviceChannel (MmiManager mode 0) with the same MMI stages as
 * Ab155xDeviceControl, and are answered through the {@link MmiListener} calls. deviceChannel and
 * environmentDetectionManager sit on the same link and are released with the control.
 */
public final class AB1568DeviceControl extends LorvevelControlBase implements LorvevelDeviceControl, AncStatusListener, MmiListener {
    /**
     * Also the key this control is registered under on both MMI managers.
     */
    public final String tag = "AB1568DeviceControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final LorvevelSdkManager sdkManager;
    public final DeviceConnector connector;
    public final LorvevelDevice device;
    /** The TWS partner, filled by the device info and battery reads (the agent is device). */
    public final LorvevelDevice partnerDevice;
    public final MmiManager deviceChannel;
    public final MmiManager mmiManager;
    /**
     * Handed to AncFlows, which runs the ANC calibration, wind and ear-compensation flows on it.
     */
    public final AncManager environmentDetectionManager;
    /** The ANC calibration, wind and ear-compensation flows on environmentDetectionManager. */
    public final AncFlows ancFlows;
    /** Result handlers: a change, and a read. */
    public final BisOperation changedResult = new BisOperation(this, 1);
    public final BisOperation readResult = new BisOperation(this, 4);
    /** Sidetone state read or written before its level, for the one answer of both. */
    public volatile byte sidetoneState;

    public AB1568DeviceControl(LorvevelSdkManager sdkManager, DeviceConnector connector) {
        this.sdkManager = sdkManager;
        this.connector = connector;
        this.device = connector.device;
        // All three managers share this one transport of the device's target address.
        Transport transport = connector.connectionFactory.getTransport(this.device.getTargetAddr());
        // The partner starts empty apart from the agent's preferred protocol; GET_DEVICE_INFO and
        // the mode-0 answers fill the rest.
        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(this.device.getPreferredProtocol());
        this.deviceChannel = new MmiManager(transport, sdkManager.handler, 0);
        // The mode-0 stages answer through the MmiListener calls below. A stage whose status is
        // checked (the name writes) stops the queue when it fails, so its flow gets onStopped.
        this.deviceChannel.addListener(this.tag, this);
        this.deviceChannel.enabled = true;
        this.deviceChannel.stopWhenFail = true;
        this.mmiManager = new MmiManager(transport, sdkManager.handler, 1);
        // A named command the device answers with a failure status stops the queue, so its flow gets onStopped.
        this.mmiManager.stopWhenFail = true;
        // Registered under the same tag on the mode-1 manager, so its answers reach the
        // AncStatusListener calls below.
        this.mmiManager.addListener2(this.tag, this);
        this.environmentDetectionManager = new AncManager(transport, sdkManager.handler);
        // this::finishRequest lets AncFlows end its flows the same way as the flows run here,
        // through readResult or changedResult.
        this.ancFlows = new AncFlows(sdkManager, this.environmentDetectionManager, this.tag, this::finishRequest);
    }

    private void addFlow(FlowType type, LorvevelMessageID id, HashMap<String, Object> params, LorvevelDeviceListener listener) {
        // Only queues the request; execFlow runs it when the SDK manager reaches it.
        this.sdkManager.addFlow(new FlowRequest(type, id, params, listener));
    }

    private void addFlow(FlowType type, LorvevelMessageID id, LorvevelDeviceListener listener) {
        this.sdkManager.addFlow(new FlowRequest(type, id, listener));
    }

    private void notSupported(String function) {
        // Used by every unsupported call. Nothing is queued and the listener is never called, so
        // the SDK manager's flow queue is left as it was.
        this.logger.e(this.tag, "error = " + function + ": Not support");
    }

    /** A 1568 MMI read of one setting: ModeRequest variant on race id raceId. */
    private void enqueueRead(int variant, String name, int raceId) {
        // variant selects which setting the ModeRequest reads; its stage name, race id and type
        // are all set before enqueueStage puts it on the mode-1 queue.
        BaseRequest request = new ModeRequest(this.mmiManager, variant);
        request.stageName = name;
        request.raceId = raceId;
        request.raceType = 91;
        this.mmiManager.enqueueStage(request);
    }

    @Override
    public boolean execFlow(FlowRequest request) {
        this.logger.d(this.tag, "function = execFlow: " + request.flowType);
        HashMap<String, Object> params = request.params;
        // which roles the mode-0 reads below ask, as their answers expect
        request.partnerExisting = this.sdkManager.isPartnerExisting;
        switch (request.flowType) {
            case GET_DEVICE_INFO:
                // answered by notifyFwInfo: the agent's alone, or the partner's with both devices
                this.deviceChannel.queryModuleStatus();
                this.deviceChannel.syncRoleState(FotaRole.AGENT);
                // The agent's MAC is its target address; the partner gets the same address below.
                this.device.setDeviceMAC(this.device.getTargetAddr());
                this.deviceChannel.getFwVersion(FotaRole.AGENT);
                this.deviceChannel.setRoleDevice(FotaRole.AGENT);
                if (request.partnerExisting) {
                    // The partner's queries are queued after the agent's, which matches
                    // notifyFwInfo: with a partner, only the partner's report finishes the flow.
                    this.deviceChannel.syncRoleState(FotaRole.PARTNER);
                    this.deviceChannel.getFwVersion(FotaRole.PARTNER);
                    this.deviceChannel.setRoleDevice(FotaRole.PARTNER);
                    this.device.setRole(DeviceRole.TWS_MASTER);
                    this.device.setConnectable(true);
                    this.partnerDevice.setDeviceMAC(this.device.getTargetAddr());
                    this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    this.partnerDevice.setConnectable(false);
                } else {
                    // Without a partner the agent is a plain MASTER, and partnerDevice keeps
                    // whatever it held before.
                    this.device.setRole(DeviceRole.MASTER);
                    this.device.setConnectable(true);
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
                // The KeyMapStage is put on the queue directly, so pollStageQueue is needed to
                // start it.
                this.deviceChannel.stageQueue.offer(new KeyMapStage(this.deviceChannel));
                this.deviceChannel.pollStageQueue();
                return true;
            case SET_DEVICE_NAME:
                // Earbuds are renamed only together with their partner. Answered by
                // OnRespSuccess of the name stage (the relay one when there is a partner).
                if (this.sdkManager.deviceType == DeviceType.EARBUDS && !request.partnerExisting) {
                    // Ends the flow at once with STATUS_CANCEL and the reason as content; nothing
                    // is sent to the device.
                    this.endRequest(request, LorvevelStatusCode.STATUS_CANCEL, "CANCEL: Partner is not found.");
                } else {
                    this.deviceChannel.setDeviceName((String) params.get("DEVICE_NAME"), request.partnerExisting);
                }
                return true;
            case SEND_CUSTOM_CMD:
                // answered by notifyCustomCommandResp with the device's whole answer
                this.deviceChannel.sendCustomCommand((Byte) params.get("RESP_CUSTOM_TYPE"), (byte[]) params.get("SEND_CUSTOM_CMD"));
                return true;
            case RESET_RENMEZO_BIS:
                // Each BIS flow runs a fresh BisOperation whose number selects the command. The
                // numbers used here are 0, 2, 3, 5, 6, 7 and 8, while 1 and 4 are the change and
                // read result handlers.
                new BisOperation(this, 0).execute(request);
                return true;
            case SELECT_RENMEZO_BROADCAST_SOURCE:
                new BisOperation(this, 2).execute(request);
                return true;
            case GET_RENMEZO_BIS_STATE:
                new BisOperation(this, 3).execute(request);
                return true;
            case SCAN_RENMEZO_BROADCAST_SOURCE:
                new BisOperation(this, 5).execute(request);
                return true;
            case STOP_RENMEZO_BIS:
                new BisOperation(this, 6).execute(request);
                return true;
            case PLAY_RENMEZO_BIS_SUB_GROUP:
                new BisOperation(this, 7).execute(request);
                return true;
            case SET_RENMEZO_BROADCAST_CODE:
                new BisOperation(this, 8).execute(request);
                return true;
            case GET_ADVANCED_PASSTHROUGH_STATUS:
                this.mmiManager.getAdvancedPassthroughStatus();
                return true;
            case SET_ADVANCED_PASSTHROUGH_STATUS:
                // KEY_STATUS holds the Integer that setAdvancedPassthroughStatus stored; any
                // non-zero value turns passthrough on.
                this.mmiManager.setAdvancedPassthroughStatus((Integer) params.get("KEY_STATUS") != 0);
                return true;
            case GET_AUTO_POWER_OFF_STATUS:
                this.mmiManager.getAutoPowerOffStatus();
                return true;
            case SET_AUTO_POWER_OFF_STATUS: {
                // 0 minutes turns auto power-off off
                int time = (Integer) params.get("KEY_STATUS");
                // For example, 30 sends (30, true) and 0 sends (0, false).
                this.mmiManager.setAutoPowerOffStatus(time, time != 0);
                return true;
            }
            case GET_AUTO_PLAY_PAUSE_STATUS:
                this.mmiManager.getInearEnableStatus();
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                // Here KEY_STATUS is a Boolean (from setAutoPlayPauseStatus), unlike the Integer
                // of SET_ANC_PT_IN_EAR_DETECTION below, though both reach setInearEnableStatus.
                this.mmiManager.setInearEnableStatus((Boolean) params.get("KEY_STATUS"));
                return true;
            case SET_ANC_PT_IN_EAR_DETECTION:
                this.mmiManager.setInearEnableStatus((Integer) params.get("KEY_STATUS") != 0);
                return true;
            case GET_TOUCH_STATUS:
                this.mmiManager.queueGetTouchEnableStatus();
                return true;
            case SET_TOUCH_STATUS:
                this.mmiManager.setTouchEnableStatus((Integer) params.get("KEY_STATUS") != 0);
                return true;
            case GET_GAME_CHAT_MIX_RATIO:
                // Reads go through enqueueRead; writes have their own mmiManager calls.
                // onProgramMode answers both.
                this.enqueueRead(0, "MmiStageGetGameChatMixRatio", 11395);
                return true;
            case SET_GAME_CHAT_MIX_RATIO:
                this.mmiManager.setGameChatMixRatio((Integer) params.get("KEY_STATUS"));
                return true;
            case GET_GAME_MIC_VOLUME:
                // onShareModeOnOff answers both game mic volume flows.
                this.enqueueRead(1, "MmiStageGetGameMicVolume", 11395);
                return true;
            case SET_GAME_MIC_VOLUME:
                this.mmiManager.setGameMicVolume((Integer) params.get("KEY_STATUS"));
                return true;
            case GET_SHARE_MODE_STATE:
                // onShareModeState answers this flow with a LorvevelShareModeInfo.
                this.enqueueRead(2, "MmiStageGetShareMode", 2304);
                return true;
            case SET_SHARE_MODE:
                // KEY_STATUS must be the Byte that setShareMode stored; onShareModeStatus answers.
                this.mmiManager.setShareMode((Byte) params.get("KEY_STATUS"));
                return true;
            case GET_SIDETONE_STATE:
                // the state first, then the level; the level's answer finishes the flow
                this.enqueueRead(4, "MmiStageGetSidetoneState", 11395);
                this.enqueueRead(3, "MmiStageGetSidetoneLevel", 11395);
                return true;
            case SET_SIDETONE_STATE: {
                // Two writes, state then level. onShareModeState stores the state's echo, and
                // onStatusValue, on the level's answer, finishes the flow with both.
                LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) params.get("KEY_SIDETONE_INFO");
                this.mmiManager.setSidetoneState(info.getState());
                this.mmiManager.setSidetoneLevel(info.getLevel());
                return true;
            }
            default:
                // Types this switch does not know are offered to ancFlows before the request is
                // refused.
                if (this.ancFlows.execute(request)) {
                    return true;
                }
                this.logger.d(this.tag, "state = not handled: " + request.flowType);
                return false;
        }
    }

    /**
     * Answers request with status (0 success, else fail) and value as the message content, as a
     * read for GET_ requests and a change for the others.
     */
    public void finishRequest(FlowRequest request, byte status, Object value) {
        // A status byte of 0 is success and any other value is failure. onShareModeStatus passes
        // the device's own status, so a non-zero byte from the device fails that flow.
        this.endRequest(request, status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, value);
    }

    /** Answers request with code and value, as finishRequest does. */
    public void endRequest(FlowRequest request, LorvevelStatusCode code, Object value) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        // The message id given when the flow was queued labels the answer, so its listener sees
        // the id it asked for.
        msg.setMessageId(request.messageId);
        msg.setMsgContent(value);
        // On its own thread: an answer arrives on the packet thread, which holds its manager's
        // task lock, while a flow starting on another thread holds the flow lock and waits for
        // that task lock; taking the flow lock here would block both for the lock's 3 s wait.
        BisOperation result = request.flowType.name().startsWith("GET_") ? this.readResult : this.changedResult;
        new Thread(() -> result.onResult(code, msg)).start();
    }

    public void failRequest(FlowRequest request, String reason) {
        // Status 1 makes it a STATUS_FAIL whose content is the reason with a prefix, e.g. a reason
        // of X gives "FAIL: X".
        this.finishRequest(request, (byte) 1, "FAIL: " + reason);
    }

    /** Global listeners hear a read result. */
    public void applyReadState(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        this.dispatchGlobalResult(code, msg);
    }

    /** Global listeners hear a change. */
    public void applyChangedState(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        this.dispatchGlobalResult(code, msg);
    }

    /**
     * An answer for the running flow when its type is one of types, else a device push to the
     * global listeners under pushId.
     */
    private void answer(Object value, LorvevelMessageID pushId, FlowType... types) {
        // Only the flow running now can take the value, and only when its type is one of types.
        // For example, a touch answer during a sidetone flow goes out as a push.
        FlowRequest running = this.sdkManager.runningFlow;
        if (running != null) {
            for (FlowType type : types) {
                if (running.flowType == type) {
                    // These callbacks carry a value, not a result code, so a matching answer
                    // always counts as success.
                    this.finishRequest(running, (byte) 0, value);
                    return;
                }
            }
        }
        // With no types given, as for the raw data callbacks, every value ends up here as a push.
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(pushId);
        msg.setMsgContent(value);
        // The push flag separates an unrequested device report from the answer to a flow.
        msg.setPush(true);
        this.dispatchGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * A request or stage of either manager succeeded. Of the mode-0 name writes, the one that
     * ends SET_DEVICE_NAME answers it: the agent's stage alone, the relay stage with a partner.
     */
    @Override
    public void OnRespSuccess(String name) {
        this.logger.d(this.tag, "OnRespSuccess: " + name);
        FlowRequest running = this.sdkManager.runningFlow;
        // Any other stage success on either manager is ignored; the mode-1 flows are ended by
        // their value callbacks instead.
        if (running == null || running.flowType != FlowType.SET_DEVICE_NAME) {
            return;
        }
        // name is matched against the stage class's simple name, so only that exact stage ends the
        // flow.
        String last = running.partnerExisting ? DeviceNameRelayStage.class.getSimpleName() : DeviceNameStage.class.getSimpleName();
        if (name.equals(last)) {
            // The name that was written is the answer's content.
            this.finishRequest(running, (byte) 0, running.params.get("DEVICE_NAME"));
        }
    }

    @Override
    public void onStopped(String reason) {
        // Called when a queue stops, which both managers do on a failure here (stopWhenFail); the
        // reason fails whatever flow is running.
        FlowRequest running = this.sdkManager.runningFlow;
        if (running == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        this.failRequest(running, reason);
    }

    @Override
    public void onAdvancedPassthroughOnOff(byte onOff) {
        // Answers either passthrough flow, or otherwise pushes the value under
        // ADVANCED_PASSTHROUGH_STATUS.
        this.answer((int) onOff, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                FlowType.GET_ADVANCED_PASSTHROUGH_STATUS, FlowType.SET_ADVANCED_PASSTHROUGH_STATUS);
    }

    @Override
    public void onAutoPowerOffStatus(int time) {
        // time is the same minutes value that SET_AUTO_POWER_OFF_STATUS sends, with 0 meaning off.
        this.answer(time, LorvevelMessageID.AUTO_POWER_OFF_STATUS,
                FlowType.GET_AUTO_POWER_OFF_STATUS, FlowType.SET_AUTO_POWER_OFF_STATUS);
    }

    @Override
    public void onIrOnOff(byte onOff) {
        FlowRequest running = this.sdkManager.runningFlow;
        // The in-ear detection write is answered here as an int, before the auto play/pause
        // mapping below can claim the value.
        if (running != null && running.flowType == FlowType.SET_ANC_PT_IN_EAR_DETECTION) {
            this.finishRequest(running, (byte) 0, (int) onOff);
            return;
        }
        // in-ear detection is what pauses and resumes the music
        this.answer(onOff != 0, LorvevelMessageID.AUTO_PAUSE,
                FlowType.GET_AUTO_PLAY_PAUSE_STATUS, FlowType.SET_AUTO_PLAY_PAUSE_STATUS);
    }

    @Override
    public void onTouchOnOff(byte onOff) {
        this.answer((int) onOff, LorvevelMessageID.TOUCH_STATUS, FlowType.GET_TOUCH_STATUS, FlowType.SET_TOUCH_STATUS);
    }

    @Override
    public void onProgramMode(byte mode) {
        // & 0xFF reads the byte unsigned, e.g. (byte) 0xC8 gives 200 rather than -56.
        this.answer(mode & 0xFF, LorvevelMessageID.GAME_CHAT_MIX_RATIO,
                FlowType.GET_GAME_CHAT_MIX_RATIO, FlowType.SET_GAME_CHAT_MIX_RATIO);
    }

    @Override
    public void onShareModeOnOff(byte mode) {
        // This callback's value answers the game mic volume flows, or is pushed under
        // GAME_MIC_VOLUME, read unsigned as above.
        this.answer(mode & 0xFF, LorvevelMessageID.GAME_MIC_VOLUME, FlowType.GET_GAME_MIC_VOLUME, FlowType.SET_GAME_MIC_VOLUME);
    }

    @Override
    public void onShareModeState(byte state) {
        FlowRequest running = this.sdkManager.runningFlow;
        if (running != null && (running.flowType == FlowType.GET_SIDETONE_STATE || running.flowType == FlowType.SET_SIDETONE_STATE)) {
            // the sidetone state; its level answers next
            this.sidetoneState = state;
            return;
        }
        // Outside a sidetone flow, the byte is the share mode state wrapped in
        // LorvevelShareModeInfo.
        this.answer(new LorvevelShareModeInfo(state), LorvevelMessageID.SHARE_MODE_STATE, FlowType.GET_SHARE_MODE_STATE);
    }

    @Override
    public void onShareModeStatus(byte status) {
        FlowRequest running = this.sdkManager.runningFlow;
        // Only SET_SHARE_MODE is ended here; at any other time the status is dropped, not pushed.
        if (running != null && running.flowType == FlowType.SET_SHARE_MODE) {
            // The content is the mode that was requested, and the device's status byte decides
            // success or failure.
            this.finishRequest(running, status, running.params.get("KEY_STATUS"));
        }
    }

    @Override
    public void onStatusValue(short value) {
        // Pairs the state stored by onShareModeState (non-zero meaning on) with this level. For
        // example, state 1 and value 5 give (true, 5).
        this.answer(new LorvevelSidetoneInfo(this.sidetoneState != 0, value), LorvevelMessageID.SIDETONE_STATE,
                FlowType.GET_SIDETONE_STATE, FlowType.SET_SIDETONE_STATE);
    }

    @Override
    public void onDataRead(byte[] data) {
        // No flow types are passed, so raw data always goes to the global listeners as a push.
        this.answer(data, LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
    }

    @Override
    public void onStatusChanged(int moduleId, byte status) {
        // moduleId and status are sent as a two-int array; status widens with its sign.
        this.answer(new int[]{moduleId, status}, LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
    }

    @Override
    public void onDataUpdate(int raceId, byte[] packet) {
        // Only the packet is passed on; raceId is not part of the message.
        this.answer(packet, LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
    }

    // ---- deviceChannel (MmiManager mode 0) answers, as MmiListener ----

    /** A mode-0 stage got no answer in time: the running flow fails with TIMEOUT. */
    @Override
    public void onResponseTimeout() {
        FlowRequest running = this.sdkManager.runningFlow;
        if (running == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        // Uses endRequest directly because finishRequest knows only success and failure, not
        // STATUS_TIMEOUT.
        this.endRequest(running, LorvevelStatusCode.STATUS_TIMEOUT, "TIMEOUT: " + running.flowType);
    }

    /** Kept on the SDK manager; answers GET_TWS_CONNECT_STATUS. */
    @Override
    public void notifyPartnerExisting(boolean existing) {
        this.logger.d(this.tag, "function = notifyPartnerIsExisting: " + existing);
        // Stored even when no TWS flow runs; the next execFlow copies this flag into its request's
        // partnerExisting.
        this.sdkManager.setPartnerExisting(existing);
        FlowRequest running = this.sdkManager.runningFlow;
        if (running != null && running.flowType == FlowType.GET_TWS_CONNECT_STATUS) {
            this.finishRequest(running, (byte) 0, existing);
        }
    }

    /** The agent's side gives both devices' audio channels. */
    @Override
    public void notifyAgentIsRight(boolean agentIsRight) {
        this.logger.d(this.tag, "function = notifyAgentIsRight: " + agentIsRight);
        // Only this callback sets the channels, so device info answers carry the channels from its
        // last call.
        this.device.setChannel(agentIsRight ? AudioChannel.STEREO_RIGHT : AudioChannel.STEREO_LEFT);
        this.partnerDevice.setChannel(agentIsRight ? AudioChannel.STEREO_LEFT : AudioChannel.STEREO_RIGHT);
    }

    @Override
    public void notifyFwVersion(byte role, String version) {
        this.logger.d(this.tag, "function = notifyFwVersion: role: " + role + "; version: " + version);
        (role == FotaRole.AGENT.getId() ? this.device : this.partnerDevice).setFirmwareVer(version);
    }

    /**
     * VID and PID of role (the PID is also the MID). Answers GET_DEVICE_INFO with the agent alone
     * when no partner was asked, else on the partner's report with both devices.
     */
    @Override
    public void notifyFwInfo(byte role, String vid, String pid) {
        this.logger.d(this.tag, "function = notifyFwInfo: role: " + role);
        LorvevelDevice reported = role == FotaRole.AGENT.getId() ? this.device : this.partnerDevice;
        reported.setDeviceVid(vid);
        reported.setDevicePid(pid);
        reported.setDeviceMid(pid);
        FlowRequest running = this.sdkManager.runningFlow;
        // Outside a device info flow, the ids are stored and nothing is answered.
        if (running == null || running.flowType != FlowType.GET_DEVICE_INFO) {
            return;
        }
        // With a partner, the agent's report waits for the partner's. An agent report followed by
        // a partner report gives one answer holding both devices.
        if (reported == this.device && running.partnerExisting) {
            return;
        }
        // The agent is always the first element of the list.
        LinkedList<LorvevelDevice> devices = new LinkedList<>();
        devices.add(this.device);
        if (reported != this.device) {
            devices.add(this.partnerDevice);
        }
        this.finishRequest(running, (byte) 0, devices);
    }

    /**
     * The battery level of role. Answers GET_BATTERY_INFO on the agent's report when no partner
     * was asked (the partner's level is then -1), else on the partner's.
     */
    @Override
    public void notifyBattery(byte role, byte level) {
        this.logger.d(this.tag, "function = OnBattery: role: " + role + "; level: " + level);
        FlowRequest running = this.sdkManager.runningFlow;
        if (running == null) {
            this.logger.d(this.tag, "state = mRunningFlow is null");
            return;
        }
        // last is true for the agent's report when no partner was asked, and for the partner's
        // report. With a partner, the agent's report alone answers nothing.
        boolean last = role == FotaRole.AGENT.getId() ? !running.partnerExisting : role == FotaRole.PARTNER.getId();
        if (role == FotaRole.AGENT.getId()) {
            this.device.setBatteryInfo(level);
            if (last) {
                // -1 marks the absent partner's level in the answer.
                this.partnerDevice.setBatteryInfo(-1);
            }
        } else {
            this.partnerDevice.setBatteryInfo(level);
        }
        // Levels are stored during any running flow, but only GET_BATTERY_INFO is answered.
        if (last && running.flowType == FlowType.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(this.device.getBatteryInfo());
            info.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            this.finishRequest(running, (byte) 0, info);
        }
    }

    /** A name read by the device info flow; an empty name counts only as the public one. */
    @Override
    public void notifyDeviceName(byte role, boolean isPublicName, String deviceName) {
        // Names reported while no flow runs are dropped, as is an empty name that is not the
        // public one.
        if (this.sdkManager.runningFlow == null || (deviceName.length() == 0 && !isPublicName)) {
            return;
        }
        (role == FotaRole.AGENT.getId() ? this.device : this.partnerDevice).setDeviceName(deviceName);
    }

    /**
     * The device's answer to SEND_CUSTOM_CMD, whole. The Dart side sends it without a listener
     * and gets device data through the global listeners, so they read it then.
     */
    @Override
    public void notifyCustomCommandResp(byte[] data) {
        FlowRequest running = this.sdkManager.runningFlow;
        // A custom answer with no custom command flow running is logged and dropped.
        if (running == null || running.flowType != FlowType.SEND_CUSTOM_CMD) {
            this.logger.d(this.tag, "state = no custom command running");
            return;
        }
        if (running.listener == null) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            msg.setMsgContent(data);
            this.dispatchGlobalRead(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        // The flow is finished either way, so a listener given with the command also receives the
        // data.
        this.finishRequest(running, (byte) 0, data);
    }

    // The other mode-0 answers belong to flows this control runs on mmiManager (auto play/pause)
    // or not at all; they are not used here.

    @Override
    public void notifyGetGestureInfo(byte role) {
    }

    @Override
    public void notifySetKeyMap() {
    }

    @Override
    public void notifyFlowIdle() {
    }

    @Override
    public void notifyFlowCheckV() {
    }

    @Override
    public void notifyIdleState() {
    }

    @Override
    public void notifyAncOffDone() {
    }

    @Override
    public void notifyGameModeState(byte status) {
    }

    @Override
    public void notifyReloadNv(boolean status, byte role) {
    }

    @Override
    public void notifySetAncPassThruGain() {
    }

    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
    }

    @Override
    public void notifyPassThruGain(short gain) {
    }

    @Override
    public void notifyGameModeChanged(boolean enable) {
    }

    @Override
    public void notifyAutoPause(byte status) {
    }

    @Override
    public void notifyUpdateDeviceStatus(int notifyId, int status) {
    }

    @Override
    public void notifyUpdateDeviceData(int notifyId, Object content) {
    }

    @Override
    public void notifyGetVaIndex(byte role, byte vaIndex) {
    }

    @Override
    public void notifySetVaIndex() {
    }

    @Override
    public void notifyLeakageDetectionStatus(byte status, byte[] data) {
    }

    @Override
    public void notifyAncStatusGain(byte ancState, short gain) {
    }

    @Override
    public void notifyAncStatusWithGain(byte ancState, short gain, byte mode) {
    }

    @Override
    public void notifyAncData(byte[] ancData) {
    }

    @Override
    public Object getLorvevelMmiMgr() {
        // Callers get the mode-1 manager; deviceChannel is not handed out here.
        return this.mmiManager;
    }

    // LorvevelDeviceControl: the calls this chip supports queue a flow.

    @Override
    public void getRenmeZoBisState(LorvevelDeviceListener mListener) {
        // The message id given at each queueing call labels the answer that endRequest builds for
        // it.
        addFlow(FlowType.GET_RENMEZO_BIS_STATE, LorvevelMessageID.RENMEZO_BIG_SYNC, mListener);
    }

    @Override
    public void selectRenmeZoBroadcastSource(LorvevelRenmeZoBroadcastSource broadcastSource, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BIS_BROADCAST_SOURCE", broadcastSource);
        // Select and scan share RENMEZO_BROADCAST_SOURCE; their BisOperation numbers, 2 and 5,
        // tell them apart.
        addFlow(FlowType.SELECT_RENMEZO_BROADCAST_SOURCE, LorvevelMessageID.RENMEZO_BROADCAST_SOURCE, params, mListener);
    }

    @Override
    public void stopRenmeZoBis(LorvevelDeviceListener mListener) {
        // Stop and reset share RENMEZO_BIS_TERMINATED and run as BisOperation 6 and 0.
        addFlow(FlowType.STOP_RENMEZO_BIS, LorvevelMessageID.RENMEZO_BIS_TERMINATED, mListener);
    }

    @Override
    public void resetRenmeZoBis(LorvevelDeviceListener mListener) {
        addFlow(FlowType.RESET_RENMEZO_BIS, LorvevelMessageID.RENMEZO_BIS_TERMINATED, mListener);
    }

    @Override
    public void setRenmeZoBroadcastCode(byte[] bytes, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BROADCAST_CODE", bytes);
        // The code bytes are stored as given under KEY_BROADCAST_CODE for the BIS flow.
        addFlow(FlowType.SET_RENMEZO_BROADCAST_CODE, LorvevelMessageID.RENMEZO_SET_BROADCAST_CODE, params, mListener);
    }

    @Override
    public void scanRenmeZoBroadcastSource(int row, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        // row goes into the map as an Integer under KEY_BIS_SCAN_MODE.
        params.put("KEY_BIS_SCAN_MODE", row);
        addFlow(FlowType.SCAN_RENMEZO_BROADCAST_SOURCE, LorvevelMessageID.RENMEZO_BROADCAST_SOURCE, params, mListener);
    }

    @Override
    public void playRenmeZoBisSubGroup(LorvevelRenmeZoSubGroup subGroupInfo, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_BIS_PLAY_SBUGROUP", subGroupInfo);
        addFlow(FlowType.PLAY_RENMEZO_BIS_SUB_GROUP, LorvevelMessageID.RENMEZO_SUBGROUP, params, mListener);
    }

    @Override
    public void playRenmeZoBisSubGroup(int subgroup_index, LorvevelDeviceListener mListener) {
        // Only the LorvevelRenmeZoSubGroup form queues a flow; this index form does not.
        notSupported("playRenmeZoBisSubGroup");
    }

    /**
     * KEY_STATUS keeps the boxed type the caller passed (Integer, Boolean or Byte), and execFlow
     * casts it back to a fixed type for each flow, so the two must agree.
     */
    private void addStatusFlow(FlowType type, LorvevelMessageID id, Object status, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_STATUS", status);
        addFlow(type, id, params, listener);
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, mListener);
    }

    @Override
    public void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener mListener) {
        // An Integer, which execFlow turns into on when non-zero.
        addStatusFlow(FlowType.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, status, mListener);
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF_STATUS, mListener);
    }

    @Override
    public void setAutoPowerOffStatus(int status, LorvevelDeviceListener mListener) {
        // Minutes as an Integer; execFlow sends 0 as off.
        addStatusFlow(FlowType.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF_STATUS, status, mListener);
    }

    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, mListener);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean status, LorvevelDeviceListener mListener) {
        // A Boolean, matching the Boolean cast in execFlow for SET_AUTO_PLAY_PAUSE_STATUS.
        addStatusFlow(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, status, mListener);
    }

    @Override
    public void setAncPtInEarDetection(int param, LorvevelDeviceListener mListener) {
        // Shares the AUTO_PAUSE id with the auto play/pause flows, but onIrOnOff ends it with an
        // int rather than a boolean.
        addStatusFlow(FlowType.SET_ANC_PT_IN_EAR_DETECTION, LorvevelMessageID.AUTO_PAUSE, param, mListener);
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, mListener);
    }

    @Override
    public void setTouchStatus(int touchIndex, LorvevelDeviceListener mListener) {
        // touchIndex is sent as on whenever it is non-zero.
        addStatusFlow(FlowType.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, touchIndex, mListener);
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, mListener);
    }

    @Override
    public void setGameChatMixRatio(int value, LorvevelDeviceListener mListener) {
        // Answered by onProgramMode with the value read unsigned.
        addStatusFlow(FlowType.SET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, value, mListener);
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, mListener);
    }

    @Override
    public void setGameMicVolume(int value, LorvevelDeviceListener mListener) {
        addStatusFlow(FlowType.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, value, mListener);
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, mListener);
    }

    @Override
    public void setShareMode(byte shareState, LorvevelDeviceListener mListener) {
        // The Byte box matters, since execFlow casts KEY_STATUS to Byte for this type.
        addStatusFlow(FlowType.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, shareState, mListener);
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener mListener) {
        addFlow(FlowType.GET_SIDETONE_STATE, LorvevelMessageID.SIDETONE_STATE, mListener);
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_INFO", info);
        // The whole LorvevelSidetoneInfo is stored; execFlow writes its state, then its level.
        addFlow(FlowType.SET_SIDETONE_STATE, LorvevelMessageID.SIDETONE_STATE, params, mListener);
    }

    // ANC calibration, wind detection and ear compensation: flows on environmentDetectionManager.

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener) {
        // Queued through ancFlows rather than addFlow; execFlow's default branch hands these types
        // to ancFlows.execute.
        this.ancFlows.add(FlowType.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_COEF, "KEY_STATUS", param, mListener);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener) {
        this.ancFlows.add(FlowType.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_COEF, "KEY_STATUS", param, mListener);
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener mListener) {
        // Stop is passed to ancFlows.stop directly, with no flow type given here.
        this.ancFlows.stop(mListener);
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener mListener) {
        // Restore shares ANC_USER_TRIGGER_COEF with the start and update flows and passes no
        // value.
        this.ancFlows.add(FlowType.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_COEF, "KEY_STATUS", null, mListener);
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener mListener) {
        this.ancFlows.add(FlowType.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, "KEY_STATUS", status, mListener);
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener mListener) {
        // Reads pass null as the value; only the writes carry one.
        this.ancFlows.add(FlowType.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, "KEY_STATUS", null, mListener);
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener mListener) {
        this.ancFlows.add(FlowType.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS, "KEY_STATUS", null, mListener);
    }

    // The calls this control does not support log "Not support" and do not answer.

    @Override
    public void suspendDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener) {
        notSupported("suspendDsp");
    }

    @Override
    public void resumeDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener) {
        notSupported("resumeDsp");
    }

    @Override
    public void checkGroupChatCapability(LorvevelDeviceListener mListener) {
        notSupported("checkGroupChatCapability");
    }

    @Override
    public void deleteGroupChatInfo(int icId, LorvevelDeviceListener mListener) {
        notSupported("deleteGroupChatInfo");
    }

    @Override
    public void setGroupChatInfoActiveSwitchStatus(int icId, int activeIcId, LorvevelDeviceListener mListener) {
        notSupported("setGroupChatInfoActiveSwitchStatus");
    }

    @Override
    public void getGroupChatContextInfo(int icId, LorvevelDeviceListener mListener) {
        notSupported("getGroupChatContextInfo");
    }

    @Override
    public void addGroupChatInfo(int icId, int lineNumber, LorvevelGroupChatContextInfo GroupChatContextInfo, LorvevelDeviceListener mListener) {
        notSupported("addGroupChatInfo");
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener mListener) {
        notSupported("getLinkHistory");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener mListener) {
        notSupported("setNvkeyInfo");
    }

    @Override
    public void getNvkeyInfo(boolean isRelay, short nvkeyId, LorvevelDeviceListener mListener) {
        notSupported("getNvkeyInfo");
    }

    @Override
    public void setSmartSwitchStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setSmartSwitchStatus");
    }

    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener mListener) {
        notSupported("getSmartSwitchStatus");
    }

    @Override
    public void getFullAdaptiveAncPerformance(int anc_type, LorvevelDeviceListener mListener) {
        notSupported("getFullAdaptiveAncPerformance");
    }

    @Override
    public void setGroupChatSwitchStatus(int switchStatus, LorvevelDeviceListener mListener) {
        notSupported("setGroupChatSwitchStatus");
    }

    @Override
    public void getGroupChatSwitchStatus(LorvevelDeviceListener mListener) {
        notSupported("getGroupChatSwitchStatus");
    }

    @Override
    public void getGroupChatListInfo(LorvevelDeviceListener mListener) {
        notSupported("getGroupChatListInfo");
    }

    @Override
    public void getAdaptiveEqInfo(LorvevelDeviceListener mListener) {
        notSupported("getAdaptiveEqInfo");
    }

    @Override
    public void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener mListener) {
        notSupported("setFullAdaptiveAncStatus");
    }

    @Override
    public void getFullAdaptiveAncStatus(LorvevelDeviceListener mListener) {
        notSupported("getFullAdaptiveAncStatus");
    }

    @Override
    public void setDynamicLRGestureStatus(List gestureList, LorvevelDeviceListener mListener) {
        notSupported("setDynamicLRGestureStatus");
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener mListener) {
        notSupported("getDynamicLRStatus");
    }

    @Override
    public void getDynamicLRGestureStatus(int side, LorvevelDeviceListener mListener) {
        notSupported("getDynamicLRGestureStatus");
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setDynamicLRStatus");
    }

    @Override
    public void setConversationDenoisingEqMode(int param, LorvevelDeviceListener mListener) {
        notSupported("setConversationDenoisingEqMode");
    }

    @Override
    public void setConversationDenoisingPtGainLevel(int param, LorvevelDeviceListener mListener) {
        notSupported("setConversationDenoisingPtGainLevel");
    }

    @Override
    public void setConversationDenoisingSwitchOn(LorvevelDeviceListener mListener) {
        notSupported("setConversationDenoisingSwitchOn");
    }

    @Override
    public void getConversationDenoisingSetting(LorvevelDeviceListener mListener) {
        notSupported("getConversationDenoisingSetting");
    }

    @Override
    public void setDeviceLink(byte[] deviceAddr, int deviceCount, LorvevelDeviceListener mListener) {
        notSupported("setDeviceLink");
    }

    @Override
    public void getAudioFeatureCapability(LorvevelDeviceListener mListener) {
        notSupported("getAudioFeatureCapability");
    }

    @Override
    public void getPairingModeState(LorvevelDeviceListener mListener) {
        notSupported("getPairingModeState");
    }

    @Override
    public void setPairingModeState(int status, LorvevelDeviceListener mListener) {
        notSupported("setPairingModeState");
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setEnvironmentDetectionStatus");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener mListener) {
        notSupported("getEnvironmentDetectionInfo");
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener mListener) {
        notSupported("getEnvironmentDetectionStatus");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener mListener) {
        notSupported("setEarCanalCompensationStatus");
    }

    @Override
    public void getWindInfo(LorvevelDeviceListener mListener) {
        notSupported("getWindInfo");
    }

    @Override
    public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener mListener) {
        notSupported("getAdaptiveEqDetectionStatus");
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setAdaptiveEqDetectionStatus");
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener mListener) {
        notSupported("getAdaptiveEqDetectionRuntimeStatus");
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setAdaptiveEqOutOfEarDetectionStatus");
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener mListener) {
        notSupported("getAdaptiveEqOutOfEarDetectionStatus");
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener mListener) {
        notSupported("setAdaptiveEqSuspendedUpdateStatus");
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener mListener) {
        notSupported("getAdaptiveEqSuspendUpdateStatus");
    }

    @Override
    public void setPureAncGain(double gain, LorvevelDeviceListener mListener) {
        notSupported("setPureAncGain");
    }

    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener mListener) {
        notSupported("setMultiAIStatus");
    }

    @Override
    public void getMultiAIStatus(LorvevelDeviceListener mListener) {
        notSupported("getMultiAIStatus");
    }

    // The next five run on deviceChannel (MmiManager mode 0), answered through MmiListener.
    @Override
    public void setDeviceName(String name, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_NAME", name);
        // The same DEVICE_NAME value is written and then returned by OnRespSuccess as the answer's
        // content.
        addFlow(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, mListener);
    }

    @Override
    public void getDeviceInfo(LorvevelDeviceListener mListener) {
        // Answered by notifyFwInfo with a list of one or two LorvevelDevice, agent first.
        addFlow(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, mListener);
    }

    @Override
    public void getAncSetting(LorvevelDeviceListener mListener) {
        // ANC settings are not offered on this control, though the ANC calibration flows above
        // are.
        notSupported("getAncSetting");
    }

    @Override
    public void setAncSetting(LorvevelAncSettings settings, boolean setToAnc, LorvevelDeviceListener mListener) {
        notSupported("setAncSetting");
    }

    @Override
    public void getGestureStatus(int gesture, LorvevelDeviceListener mListener) {
        notSupported("getGestureStatus");
    }

    @Override
    public void setGestureStatus(List gestureList, LorvevelDeviceListener mListener) {
        notSupported("setGestureStatus");
    }

    @Override
    public void resetGestureStatus(int gesture, LorvevelDeviceListener mListener) {
        notSupported("resetGestureStatus");
    }

    @Override
    public void getBatteryInfo(LorvevelDeviceListener mListener) {
        // Answered with a LorvevelBatteryInfo whose slave level is -1 when no partner was asked.
        addFlow(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, mListener);
    }

    @Override
    public void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener mListener) {
        notSupported("setFindMyBuds");
    }

    @Override
    public void getFindMyBuds(LorvevelDeviceListener mListener) {
        notSupported("getFindMyBuds");
    }

    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener mListener) {
        notSupported("getRunningOTAInfo");
    }

    @Override
    public void getSealingStatus(LorvevelDeviceListener mListener) {
        notSupported("getSealingStatus");
    }

    @Override
    public void getSealingStatusWithMusic(String condition, LorvevelDeviceListener mListener) {
        notSupported("getSealingStatusWithMusic");
    }

    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener mListener) {
        // Answered with a boolean that also updates the SDK manager's partner flag for later
        // flows.
        addFlow(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, mListener);
    }

    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        // Both values are stored as returned; execFlow casts them back to byte[] and Byte, so
        // getCommand and getRespType have to yield those types.
        params.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        addFlow(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, mListener);
    }
}

/*
 * Adapts the SDK's device-control interface to a single device family over an MMI manager. Each
 * public API call wraps its arguments in a FlowRequest and queues it on the flow manager. execFlow
 * later runs the request by calling MmiManager or queueing stages, and MmiManager reports back
 * through this class's MmiListener methods. Those callbacks update the cached agent and partner
 * devices, ancSettings, the GestureStore lists and the flags partnerExisting and agentIsRight,
 * then answer the running flow through sendResult. sendResult reports on a separate thread while
 * holding the flow lock and then starts the next queued flow; unsupported features only log an
 * error.
 */
package lorvevel.device.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import role.FotaRole;
import gesture.GestureInfo;
import store.GestureStore;
import link.BleLink;
import link.ClassicLink;
import app.lorvevel.mmi.MmiListener;
import mmi.MmiManager;
import callback.AncCallbacks;
import stage.ByteStage;
import stage.MmiStage;
import stage.MmiStageFindMe;
import stage.KeyMapStage;
import stage.StageReadAncNv;
import stage.DeviceNameStage;
import stage.DeviceNameRelayStage;
import stage.MmiStageWriteNv;
import host.Transport;
import util.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class Ab155xDeviceControl extends LorvevelControlBase implements LorvevelDeviceControl, MmiListener {

    public final String tag = "AB155xDeviceControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * One settings object shared by all ANC paths. SET_ANC_SETTINGS writes the request into it,
     * the ANC notify callbacks refresh it from the device, and every ANC answer sends this same
     * instance inside a LorvevelAncStatusMsg list.
     */
    public final LorvevelAncSettings ancSettings = new LorvevelAncSettings();

    /**
     * Find-me values from the last SET_FIND_MY_BUDS that succeeded (stored in OnRespSuccess);
     * GET_FIND_MY_BUDS reports them, so before any success both read 0.
     */
    public volatile int deviceChannel = 0;
    public volatile int behavior = 0;
    /**
     * Set by notifyAgentIsRight. It decides which gesture-id parity belongs to the partner in the
     * gesture flows, and which sealing byte is left or right.
     */
    public volatile boolean agentIsRight = false;
    /**
     * Kept current by notifyPartnerExisting and by TWS_STATUS pushes in updateGlobalResult.
     * execFlow copies it into each request, and many flows cancel or change their path when it is
     * false.
     */
    public volatile boolean partnerExisting = false;
    /**
     * Used only by SET_MULTI_AI_STATUS: execFlow clears it, notifyReloadNv sets it when the
     * partner reports success, and the agent's later success is then allowed to answer.
     */
    public volatile boolean aiSettingPending = false;
    /**
     * The AI index requested by the latest SET_MULTI_AI_STATUS, echoed back as the result content
     * by notifyReloadNv.
     */
    public volatile int multiAiIndex = 0;
    /**
     * The agent's last reported AI index; notifyGetVaIndex compares the partner's report against
     * it, so the agent's reply has to arrive first.
     */
    public volatile int vaIndex = 0;
    /**
     * The ANC record a save has queued for writing; the NV read queued before it gives its byte 0
     * the device's flags (notifyAncData).
     */
    private volatile byte[] pendingAncData;

    /**
     * Owns the flow queue, the running flow, the handler thread, the flow lock and device-wide
     * values such as deviceType and fotaStatus.
     */
    public final LorvevelSdkManager flowContext;
    public final LorvevelDevice agentDevice;
    public final LorvevelDevice partnerDevice;
    /**
     * Sends commands and runs queued stages over the transport; it calls back into this object,
     * which registers itself as a listener in the constructor.
     */
    public final MmiManager mmiManager;

    /**
     * Answers the running flow. Off the handler thread it re-posts itself and returns. On it, it
     * takes the flow lock, captures runningFlow and, when there is one, starts a thread that runs
     * ControlTask for it if it has a listener. runNextFlow is called afterwards in every case, so
     * each result, even one with no flow to receive it, moves the queue forward.
     */
    public final void sendResult(LorvevelStatusCode code, LorvevelBaseMsg data) {
        LorvevelSdkManager flowContext = this.flowContext;
        // Handed on from the SDK's thread: an answer comes on the packet thread, which holds the MMI
        // manager's task lock, and a flow being started holds the flow lock while it queues stages.
        if (!flowContext.handler.getLooper().isCurrentThread()) {
            flowContext.handler.post(() -> sendResult(code, data));
            return;
        }
        logger.d(tag, "function = updateResult");
        logger.d(tag, "result = " + new Gson().toJson(data));
        boolean locked = false;
        try {
            // tryLock() first avoids waiting when the lock is free; otherwise it waits up to 3000
            // ms. If neither call succeeds, no ControlTask starts for this result, but the finally
            // block skips unlock and runNextFlow still runs.
            locked = flowContext.flowLock.tryLock() || flowContext.flowLock.tryLock(3000L, TimeUnit.MILLISECONDS);
            if (locked) {
                FlowRequest runningFlow = flowContext.runningFlow;
                if (runningFlow != null) {
                    // runningFlow is read while the lock is held, so the new thread reports to
                    // that request even if the manager has moved on by the time it runs. The
                    // listener null check happens inside the thread.
                    new Thread(() -> {
                        if (runningFlow.listener != null) {
                            new ControlTask(this, runningFlow, code, data, 0).run();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (locked) {
                flowContext.flowLock.unlock();
            }
        }
        flowContext.runNextFlow();
    }

    /**
     * Sends device-initiated messages to the global listeners as pushes. Only the message ids
     * listed pass; anything else is dropped without notice. Callers are notifyUpdateDeviceStatus
     * and notifyUpdateDeviceData, neither of which needs a running flow.
     */
    public final void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg data) {
        String method = "updateGlobalResult";
        logger.d(tag, "function = " + method);

        boolean sendable = false;
        switch (data.getMsgID()) {
            case TWS_STATUS:{
                // TWS_STATUS content must be a Boolean or the cast throws. The value updates both
                // this class and the flow manager before the push goes out, so later flows see the
                // new partner state.
                this.partnerExisting = (Boolean) data.getMsgContent();
                flowContext.setPartnerExisting(partnerExisting);
                logger.d(tag, "variable = " + "mIsPartnerExisting" +": "+ partnerExisting);
                sendable = true;
                break;
            }
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case RENMEZO_BROADCAST_SOURCE:
            case RENMEZO_SUBGROUP:
            case RENMEZO_BIG_SYNC:
            case RENMEZO_BIS_TERMINATED:
            case RENMEZO_SET_BROADCAST_CODE:
            case UNKNOWN_NOTIFY_FROM_DEVICE: {
                sendable = true;
                break;
            }
            default:
                break;
        }

        if (sendable) {
            logger.d(tag, "result = " + new Gson().toJson(data));
            // Marks the message as pushed, not as an answer to a request, before handing it to
            // dispatchGlobalResult.
            data.setPush(true);
            dispatchGlobalResult(code, data);
        }
    }

    /**
     * The request only supplies the message id. The answer goes to whichever flow is running when
     * sendResult takes the lock, with content "CANCEL: " followed by the reason.
     */
    public final void sendCancelResult(FlowRequest request, String reason) {
        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(request.messageId);
        data.setMsgContent("CANCEL" + ": " +reason);
        sendResult(LorvevelStatusCode.STATUS_CANCEL, data);
    }

    /**
     * Same as sendCancelResult, but with STATUS_FAIL and the content prefix "FAIL: ".
     */
    public final void sendFailResult(FlowRequest request, String reason) {
        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(request.messageId);
        data.setMsgContent("FAIL" + ": " +reason);
        sendResult(LorvevelStatusCode.STATUS_FAIL, data);
    }

    /**
     * Items must be LorvevelGestureSettings, or the cast throws ClassCastException; a null list
     * throws as well.
     */
    public final ArrayList<GestureInfo> toGestureInfoList(List gestureList) {
        ArrayList<GestureInfo> result = new ArrayList<>();
        for (int i = 0; i < gestureList.size(); i++) {
            result.add(new GestureInfo(((LorvevelGestureSettings) gestureList.get(i)).getGestureId(),
                    ((LorvevelGestureSettings) gestureList.get(i)).getActionId()));
        }
        return result;
    }

    /**
     * Reverse of toGestureInfoList: copies each gesture id and action id pair into a new
     * LorvevelGestureSettings, keeping the list order; a null list throws.
     */
    public final ArrayList<LorvevelGestureSettings> toGestureSettingsList(ArrayList<GestureInfo> gestureList) {
        ArrayList<LorvevelGestureSettings> result = new ArrayList<>();
        for (int i = 0; i < gestureList.size(); i++) {
            result.add(new LorvevelGestureSettings(gestureList.get(i).gestureId, gestureList.get(i).actionId));
        }
        return result;
    }

    /**
     * Builds log text only. For example, gestures (1,5) and (2,6) give "<GestureID,ActionID> <1,5>
     * <2,6> " with a trailing space, and null or empty input gives the string "null".
     */
    public final String describeGestures(List<GestureInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            return "null";
        }
        String buff = "<GestureID,ActionID> ";
        for (GestureInfo info : infoList) {
            buff += "<" + info.gestureId + ",";
            buff += info.actionId + "> ";
        }
        return buff;
    }

    /**
     * Maps the device filter cached in ancSettings (0 to 7) to a UI_ANC_FILTER ordinal, the
     * reverse of the mapping in SET_ANC_SETTINGS. For example, device filter 6 gives
     * PassThrough2's ordinal. Values outside 0 to 7 fall back to ordinal 0.
     */
    public final int getUiAncFilterOrdinal() {
        int modeOrdinal;
        switch (ancSettings.getAncPassthruFilter()) {
            case 0:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 6:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 7:
                modeOrdinal = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                modeOrdinal = 0;
                break;
        }
        return modeOrdinal;
    }

    /**
     * Uses the connector's device as the agent and looks up its transport by the agent's target
     * address. It creates a partner device that shares the agent's preferred protocol, then builds
     * the MMI manager on that transport and the flow handler, registers this object under the tag
     * name and enables it. The manager must be enabled last, after the listener is in place.
     */
    public Ab155xDeviceControl(LorvevelSdkManager flowContext, DeviceConnector rawContext) {
        this.flowContext = flowContext;

        final LorvevelDevice agentDevice = rawContext.device;
        this.agentDevice = agentDevice;
        String textMac = agentDevice.getTargetAddr();
        Transport link = rawContext.connectionFactory.getTransport(textMac);

        this.partnerDevice = new LorvevelDevice();
        this.partnerDevice.setPreferredProtocol(agentDevice.getPreferredProtocol());

        // BLE and LEA agents get a BleLink that carries the related device MAC; every other
        // protocol gets a ClassicLink. Both are built from the agent's target address.
        if (agentDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE
                && agentDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
            new ClassicLink(agentDevice.getTargetAddr());
        } else {
            new BleLink(agentDevice.getTargetAddr()).relatedDeviceMac = agentDevice.getRelatedDeviceMAC();
        }

        this.mmiManager = new MmiManager(link, flowContext.handler, 0);
        this.mmiManager.addListener("AB155xDeviceControl", this);
        this.mmiManager.enabled = true;
    }

    /**
     * Runs one queued request on the handler side. Most branches only start device traffic, and
     * the answer comes later from a notify callback. It returns true for every handled flow type,
     * including those cancelled or answered at once, and false only for types this class does not
     * handle.
     */
    @Override
    public final boolean execFlow(FlowRequest request) {
        String method = "execFlow";
        String value = "";
        logger.d(tag, "function = " + method);
        logger.d(tag, method + ": " + request.flowType);
        // The request keeps a snapshot of the partner state. notifyBattery decides completion from
        // this copy, not from the live field.
        request.partnerExisting = partnerExisting;
        logger.d(tag, "variable = " + new Gson().toJson(request));
        switch (request.flowType) {
            // Device info: queries module status, then syncs role state, reads the firmware
            // version and sets the role device for the agent, and for the partner too when
            // present. notifyFwInfo answers, with the agent alone when there is no partner or with
            // both once the partner's info arrives.
            case GET_DEVICE_INFO: {
                method = "doGetDeviceInfo";
                logger.d(tag, "function = " + method + "-begin");

                mmiManager.queryModuleStatus();

                MmiManager mmiManager = this.mmiManager;
                mmiManager.syncRoleState(FotaRole.AGENT);
                agentDevice.setDeviceMAC(agentDevice.getTargetAddr());
                mmiManager.getFwVersion(FotaRole.AGENT);
                mmiManager.setRoleDevice(FotaRole.AGENT);
                if (partnerExisting) {
                    mmiManager.syncRoleState(FotaRole.PARTNER);
                    mmiManager.getFwVersion(FotaRole.PARTNER);
                    mmiManager.setRoleDevice(FotaRole.PARTNER);

                    agentDevice.setRole(DeviceRole.TWS_MASTER);
                    agentDevice.setConnectable(true);

                    String agentMac = agentDevice.getTargetAddr();
                    // The partner is given the agent's target address as its MAC; the roles mark
                    // the agent as TWS master and connectable, and the partner as TWS slave and
                    // not connectable.
                    partnerDevice.setDeviceMAC(agentMac);
                    this.partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    this.partnerDevice.setConnectable(false);
                } else {
                    agentDevice.setRole(DeviceRole.MASTER);
                    agentDevice.setConnectable(true);
                }

                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_DEVICE_NAME: {
                method = "setDeviceName";
                logger.d(tag, "function = " + method + "-begin");
                // Earbuds need a partner to rename, while headsets and other types go ahead alone.
                // With a partner the flow completes on DeviceNameRelayStage, without one on
                // DeviceNameStage.
                if (flowContext.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    String reason = "Partner is not found.";
                    sendCancelResult(request, reason);
                    logger.d(tag, "error = " +  method + ": " + reason);
                } else {
                    // The name must be a String under DEVICE_NAME. setDeviceName is told whether a
                    // partner exists, which decides which stage later completes the flow in
                    // OnRespSuccess.
                    String deviceName = (String) request.params.get("DEVICE_NAME");
                    MmiManager mmiManager = this.mmiManager;
                    mmiManager.setDeviceName(deviceName, partnerExisting);
                }

                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_BATTERY_INFO: {
                method = "doGetBatteryInfo";
                logger.d(tag, "function = " + method + "-begin");

                MmiManager mmiManager = this.mmiManager;
                // Asks the agent first, then the partner when the request's snapshot says one
                // exists. notifyBattery answers once the last expected role has reported.
                mmiManager.requestAgentStatus(FotaRole.AGENT.getId());
                if (request.partnerExisting) {
                    mmiManager.requestAgentStatus(FotaRole.PARTNER.getId());
                }

                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_TWS_CONNECT_STATUS: {
                method = "doGetTwsConnectStatus";
                logger.d(tag, "function = " + method + "-begin");
                MmiManager mmiManager = this.mmiManager;
                // Queries module status and queues a KeyMapStage; pollStageQueue starts the queue.
                // The answer is the partner flag sent by notifyPartnerExisting while this flow
                // type is running.
                mmiManager.queryModuleStatus();
                ConcurrentLinkedQueue pendingItems = mmiManager.stageQueue;

                KeyMapStage getKeyMap = new KeyMapStage(mmiManager);
                pendingItems.offer(getKeyMap);
                mmiManager.pollStageQueue();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_SEALING_STATUS: {
                method = "doGetSealingStatus";
                logger.d(tag, "function = " + method + "-begin");
                // The partner check comes first, so a headset without a partner is cancelled with
                // the partner message, not the headset one. A passing request is answered by
                // notifyLeakageDetectionStatus.
                if (!partnerExisting) {
                    String reason = "Please check both of earbuds exist.";
                    logger.d(tag, "error = " +  method + ": " + reason);
                    sendCancelResult(request, reason);
                    return true;
                }
                if (flowContext.deviceType == DeviceType.HEADSET) {
                    String reason = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
                    logger.d(tag, "error = " +  method + ": " + reason);
                    sendCancelResult(request, reason);
                    return true;
                }
                mmiManager.querySealingStatus();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_RUNNING_OTA_INFO: {
                method = "doGetRunningOTAInfo";
                logger.d(tag, "function = " + method + "-begin");
                if (flowContext.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    String reason = "Partner is not found.";
                    sendCancelResult(request, reason);
                    logger.d(tag, "error = " +  method + ": " + reason);
                    logger.d(tag, "function = " + method + "-end");
                    return true;
                }
                // Answered at once from the flow manager's cached FOTA status, with no device
                // traffic; only earbuds without a partner are cancelled.
                LorvevelOTAInfo info = new LorvevelOTAInfo();
                info.setFotaStatus(flowContext.fotaStatus);
                LorvevelBaseMsg data = new LorvevelOTAInfoMsg(info);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_GESTURE_STATUS: {
                method = "doGetGestureStatus";
                logger.d(tag, "function = " + method + "-begin");
                // Emptied so the key map read fills it fresh. notifyGetGestureInfo then filters it
                // by the requested GESTURE value.
                GestureStore.storedGestures.clear();
                logger.d(tag, "variable = " + "mIsPartnerExisting" +": "+ partnerExisting);
                mmiManager.queueGetKeyMap(partnerExisting);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_GESTURE_STATUS: {
                method = "doSetGestureStatus";
                logger.d(tag, "function = " + method + "-begin");
                final String volumeUp = "AB155x doesn't support gesture (DLONG)";
                final String share_mode = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";

                // The list must hold LorvevelGestureSettings items. It becomes the pending list,
                // which later steps validate, extend with untouched stored gestures, and write
                // with setKeyMaps; notifyReloadNv then answers and copies pending into stored.
                List gestureList = (List) request.params.get("GESTURELIST");
                logger.d(tag, "variable = " + "From API: gesture info:" + " " + describeGestures(toGestureInfoList(gestureList)));
                logger.d(tag, "variable = " + "Got Before: gesture info:" + " " + describeGestures(GestureStore.storedGestures));

                // Pending is replaced before validation, so a request cancelled below still leaves
                // its gestures in GestureStore.pendingGestures.
                GestureStore.pendingGestures = toGestureInfoList(gestureList);

                // Gestures with the partner's parity cannot be set while the partner is missing
                if (!partnerExisting) {
                    // Ids whose parity equals partnerParity are treated as the partner's: odd ids
                    // when the agent is right, even when it is left. For example, agent right and
                    // gesture 3 gives 3 % 2 = 1, so the request is cancelled.
                    int partnerParity = agentIsRight ? 1 : 0;
                    for (int i = 0; i < GestureStore.pendingGestures.size(); i++) {
                        if (((GestureInfo) GestureStore.pendingGestures.get(i)).gestureId % 2 == partnerParity) {
                            value = "SetGestureInfo to partner; but partner does not exist.";
                            logger.d(tag, "error = SetGestureStatus: " + value);
                            sendCancelResult(request, value);
                            return true;
                        }
                    }
                }

                // Every pending gesture is checked, and the first failure cancels the whole
                // request. Gesture ids 9 and 10 give the volumeUp message; action ids 0xD2 and
                // 0xD3 give the share_mode message.
                for (int i = 0; i < GestureStore.pendingGestures.size(); i++) {
                    value = "";
                    GestureInfo setInfo = (GestureInfo) GestureStore.pendingGestures.get(i);
                    if (setInfo.gestureId == 9 || setInfo.gestureId == 10) {
                        value = volumeUp;
                    } else if (setInfo.actionId == 0xD2 || setInfo.actionId == 0xD3) {
                        value = share_mode;
                    }

                    if (!value.equals("")) {
                        logger.d(tag, "error = SetGestureStatus: " + value);
                        sendCancelResult(request, value);
                        return true;
                    }
                }

                // Appends each stored gesture whose id is not in the request, so the write carries
                // the full map. For example, stored (1,a),(2,b),(3,c) and request (2,x) give
                // pending (2,x),(1,a),(3,c).
                for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                    boolean isMatched = false;
                    for (int j = 0; j < gestureList.size(); j++) {
                        if (((LorvevelGestureSettings) gestureList.get(j)).getGestureId()
                                == ((GestureInfo) GestureStore.storedGestures.get(i)).gestureId) {
                            isMatched = true;
                            break;
                        }
                    }
                    if (!isMatched) {
                        GestureInfo combineInfo = (GestureInfo) GestureStore.storedGestures.get(i);
                        GestureStore.pendingGestures.add(combineInfo);
                    }
                }
                logger.d(tag, "state = " + "To set after Combined: gesture info:" + " " + describeGestures(GestureStore.pendingGestures));
                logger.d(tag, "variable = " + "mIsPartnerExisting" +": "+ partnerExisting);
                mmiManager.setKeyMaps(partnerExisting);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case RESET_GESTURE_STATUS: {
                method = "doResetGestureStatus";
                logger.d(tag, "function = " + method + "-begin");

                // 255 writes an empty key map. 254 removes every stored gesture with an even id,
                // and any other value removes odd ids; only 253 and 254 are checked against a
                // missing partner.
                int gestureInfo = (Integer) request.params.get("RESET_GESTURE");
                if (gestureInfo == 255) {
                    GestureStore.pendingGestures.clear();
                } else {
                    logger.d(tag, "variable = " + "mIsAgentRight" +": "+ agentIsRight);
                    // With no partner, a reset aimed at the partner's parity is cancelled: 253
                    // (odd) when the agent is right, 254 (even) when it is left, matching the
                    // parity rule in SET_GESTURE_STATUS.
                    if ( (!partnerExisting && (agentIsRight) && (gestureInfo == 253)) ||
                            (!partnerExisting && (!agentIsRight) && (gestureInfo == 254)) ) {
                        value = "ResetGestureInfo to partner; but partner does not exist.";
                        logger.d(tag, "error = flowObj: " + value);
                        sendCancelResult(request, value);
                        return true;
                    }
                    boolean isEven = (gestureInfo == 254)? true: false;
                    value = "Reset gesture ID";
                    logger.d(tag, "variable = " + value +": "+ gestureInfo);
                    logger.d(tag, "variable = " + "Got Before: gesture info:" + " " + describeGestures(GestureStore.storedGestures));

                    ArrayList<GestureInfo> gestureInfoView = new ArrayList<>();

                    for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                        // Keeps gestures whose parity differs from the target. For example, stored
                        // ids 1, 2, 3 and 4 with 254 keep 1 and 3.
                        if ((((GestureInfo) GestureStore.storedGestures.get(i)).gestureId % 2) != (isEven ? 0 : 1)) {
                            gestureInfoView.add((GestureInfo) GestureStore.storedGestures.get(i));
                        }
                    }

                    GestureStore.pendingGestures = gestureInfoView;
                }

                logger.d(tag, "variable = " + "To set after Combined: gesture info:" + " " + describeGestures(GestureStore.pendingGestures));
                logger.d(tag, "variable = " + "mIsPartnerExisting" +": "+ partnerExisting);
                mmiManager.setKeyMaps(partnerExisting);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_ANC_SETTINGS: {
                method = "doGetAncSettings";
                logger.d(tag, "function = " + method + "-begin");
                MmiManager mmiManager = this.mmiManager;
                // getRelayStatus runs before the pass-through gain read is queued. The status
                // replies cache the ANC gain and device filter; notifyPassThruGain then derives
                // the UI filter from that cache and answers.
                mmiManager.getRelayStatus();
                mmiManager.queueGetPassThruGain();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_ANC_SETTINGS: {
                method = "doSetAncSettings";
                logger.d(tag, "function = " + method + "-begin");

                // All five keys must be present with these boxed types, or unboxing or the cast
                // throws. filter is a UI_ANC_FILTER ordinal, and an out-of-range value throws
                // ArrayIndexOutOfBoundsException at values()[filter].
                int filter = (Integer) request.params.get("ANC_PASSTHRU_FILTER");
                double gain = (Double) request.params.get("ANC_PASSTHRU_GAIN");
                boolean save = (Boolean) request.params.get("ANC_SAVE_OR_NOT");
                int mode = (Integer) request.params.get("ANC_FILTER_MODE");
                int syncMode = (Integer) request.params.get("ANC_SYNC_MODE");
                ancSettings.setSaveOrNot(save);
                ancSettings.setAncMode(mode);
                int modifiedFilter;
                double modifiedAncGain = ancSettings.getAncGain();
                double modifiedPassthruGain = ancSettings.getPassthruGain();
                // ANC1 to ANC4 map to device filters 1 to 4 and replace the ANC gain; PassThrough1
                // to 3 map to 5 to 7 and replace the pass-through gain; anything else gives 0 and
                // keeps both gains. For example, PassThrough2 with gain 0.8 gives filter 6 and
                // pass-through gain 0.8.
                switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filter])
                {
                    case ANC1:
                        modifiedFilter = 1;
                        modifiedAncGain = gain;
                        break;
                    case ANC2:
                        modifiedFilter = 2;
                        modifiedAncGain = gain;
                        break;
                    case ANC3:
                        modifiedFilter = 3;
                        modifiedAncGain = gain;
                        break;
                    case ANC4:
                        modifiedFilter = 4;
                        modifiedAncGain = gain;
                        break;
                    case PassThrough1:
                        modifiedFilter = 5;
                        modifiedPassthruGain = gain;
                        break;
                    case PassThrough2:
                        modifiedFilter = 6;
                        modifiedPassthruGain = gain;
                        break;
                    case PassThrough3:
                        modifiedFilter = 7;
                        modifiedPassthruGain = gain;
                        break;
                    default:
                        modifiedFilter = 0;
                        break;
                }
                ancSettings.setAncGain(modifiedAncGain);
                ancSettings.setPassthruGain(modifiedPassthruGain);
                ancSettings.setAncPassthruFilter(modifiedFilter);
                ancSettings.setGain(gain);
                ancSettings.setFilter(filter);

                // -1 means no sync mode and is sent as byte -1; other values are cut to their low
                // byte, so 2 sends 2.
                byte syncContent = -1;
                if (syncMode != -1) {
                    syncContent = (byte) syncMode;
                }

                // Turning the filter off only queries device state and returns before any save, so
                // the save flag has no effect here. notifyAncOffDone answers, because this
                // request's filter param is 0.
                if (modifiedFilter == 0) {
                    mmiManager.queryDeviceState(syncContent);
                    return true;
                }

                if (save) {
                    String method2 = "readAncNV";
                    logger.d(tag, "function = " + method2);
                    final MmiManager mmiManager2 = this.mmiManager;
                    ConcurrentLinkedQueue pendingItems = mmiManager2.stageQueue;
                    StageReadAncNv stage = new StageReadAncNv(mmiManager2);
                    // The NV read is queued before the set commands and the write below, so its
                    // reply reaches notifyAncData before the write goes out.
                    stage.nvKey = 0xE18C;
                    FotaRole role = FotaRole.AGENT;
                    pendingItems.offer(stage);
                    mmiManager2.pollStageQueue();
                }

                // Filter, mode and sync go in one command; then the gain is sent in hundredths.
                // The (short)(int) cast truncates, so 1.257 becomes 125, and values above the
                // short range wrap.
                mmiManager.setThreeByteParams((byte) modifiedFilter, (byte) mode, syncContent);
                mmiManager.setSpecialParams((short) (int) (gain * 100.0), syncContent, false);

                if (save) {
                    logger.d(tag, "function = saveAncSettingToNv");
                    // Re-read from ancSettings, which this branch filled a few lines above. The
                    // gains that are not replaced keep their cached values, so the write carries
                    // both gains.
                    modifiedFilter = ancSettings.getAncPassthruFilter();
                    modifiedAncGain = ancSettings.getAncGain();
                    modifiedPassthruGain = ancSettings.getPassthruGain();
                    byte[] originAncData = ancSettings.getAncData();
                    // The six bytes are laid out as follows. Byte 0 is the cached byte 0 with bit
                    // 0 set when a filter is on and cleared when off; the read queued above answers
                    // before the write goes out, and its byte 0 replaces the cached bits (notifyAncData).
                    // Byte 1 is the device filter.
                    // Bytes 2-3 hold the ANC gain and bytes 4-5 the pass-through gain, both in
                    // hundredths in ByteUtil.shortToBytes order. Example: filter 5, ANC gain 1.0
                    // and pass-through 0.5 give byte 1 = 5 and shorts 100 and 50. The cached data
                    // from notifyAncData must hold at least one byte.
                    final byte[] newAncData = new byte[6];

                    if (modifiedFilter != 0) {
                        newAncData[0] = (byte) (originAncData[0] | 0x01);
                    } else {
                        newAncData[0] = (byte) (originAncData[0] & 0xFE);
                    }

                    newAncData[1] = (byte) modifiedFilter;

                    final int BYTE_LEN = 2;
                    byte[] gainbytes = ByteUtil.shortToBytes((short) (int) (modifiedAncGain * 100.0));

                    for (int i = 0; i < BYTE_LEN; i++) {
                        newAncData[BYTE_LEN + i] = gainbytes[i];
                    }

                    gainbytes = ByteUtil.shortToBytes((short) (int) (modifiedPassthruGain * 100.0));
                    for (int i = 0; i < BYTE_LEN; i++) {
                        newAncData[BYTE_LEN * 2 + i] = gainbytes[i];
                    }

                    // The reply for a saved change comes from OnRespSuccess on MmiStageWriteNv.
                    pendingAncData = newAncData;
                    mmiManager.queueWriteData(0xE18C, partnerExisting, newAncData);
                    // queueWriteData does not poll: when the set commands above are already
                    // answered, nothing else would start the write.
                    mmiManager.pollStageQueue();
                }

                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_FIND_MY_BUDS: {
                method = "doGetFindMyBuds";
                logger.d(tag, "function = " + method + "-begin");
                LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
                // Answered at once from the cached find-me values, without device traffic.
                info.setTargetDeviceChannel(deviceChannel);
                info.setBehavior(behavior);
                LorvevelBaseMsg data = new LorvevelMyBudsMsg(info);
                data.setMsgContent(info);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);

                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_FIND_MY_BUDS: {
                method = "doSetFindMyBuds";
                logger.d(tag, "function = " + method + "-begin");
                // These values are cached only when MmiStageFindMe succeeds, in OnRespSuccess. A
                // failed set leaves GET_FIND_MY_BUDS unchanged.
                int channel = (Integer) request.params.get("DEVICE_CHANNEL");
                int behaviorTmp = (Integer) request.params.get("BEHAVIOR");

                // Request channels 0 and 3 both send 0x2, channel 1 sends 0x1, and any other
                // value, such as 2, sends 0x0.
                int channelCode;
                switch (channel) {
                    case 0:
                    case 3:
                        channelCode = 0x2;
                        break;
                    case 1:
                        channelCode = 0x1;
                        break;
                    default:
                        channelCode = 0x0;
                        break;
                }

                // Behaviors 1 to 3 are sent as their two bits
                int behaviorBit0 = 0x0;
                int behaviorBit1 = 0x0;
                switch (behaviorTmp) {
                    case 1:
                        behaviorBit0 = 0x1;
                        break;
                    case 2:
                        behaviorBit1 = 0x1;
                        break;
                    case 3:
                        behaviorBit0 = 0x1;
                        behaviorBit1 = 0x1;
                        break;
                }

                // Arguments go as bit 1, then bit 0, then the channel code; for example, behavior
                // 3 on channel 1 sends (1, 1, 0x1). OnRespSuccess caches the values when
                // MmiStageFindMe succeeds.
                mmiManager.setDeviceConfig((byte) behaviorBit1, (byte) behaviorBit0, (byte) channelCode);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SEND_CUSTOM_CMD: {
                // The command bytes and response type come from sendCustomCommand's params. The
                // device's reply comes back through notifyCustomCommandResp as raw bytes.
                byte[] customCmd = (byte[]) request.params.get("SEND_CUSTOM_CMD");
                byte respType = (Byte) request.params.get("RESP_CUSTOM_TYPE");
                mmiManager.sendCustomCommand(respType, customCmd);
                break;
            }
            case SET_AUTO_PLAY_PAUSE_STATUS: {
                method = "doSetAutoPlayPauseStatus";
                logger.d(tag, "function = " + method + "-begin");

                boolean enableOrNot = (Boolean) request.params.get("AUTO_PAUSE_ONOFF");

                // The on/off flag becomes the stage's single byte value: 1 for on, 0 for off.
                final int enableContent = (enableOrNot?1:0);

                final MmiManager mmiManager = this.mmiManager;
                ConcurrentLinkedQueue pendingItems = mmiManager.stageQueue;
                // The stage is configured fully, including the response check, before it is
                // offered; pollStageQueue then starts the queue if it is idle.
                ByteStage stage = new ByteStage(mmiManager, 5);
                stage.stageName = "MmiStage_IR_SetOnOff";
                stage.value = (byte) enableContent;
                stage.raceId = 10;
                stage.raceType = 91;
                stage.checkResponse = true;
                pendingItems.offer(stage);
                mmiManager.pollStageQueue();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_AUTO_PLAY_PAUSE_STATUS: {
                method = "doGetAutoPlayPauseStatus";
                logger.d(tag, "function = " + method + "-begin");
                MmiManager mmiManager = this.mmiManager;
                ConcurrentLinkedQueue pendingItems = mmiManager.stageQueue;
                // A KeyMapStage is reused with its own name, race id and type set by hand, then
                // queued and polled the same way as the set stage.
                MmiStage stage = new KeyMapStage(mmiManager, 13);
                stage.stageName = "MmiStage_IR_GetOnOff";
                stage.raceId = 2560;
                stage.raceType = 91;
                stage.checkResponse = true;
                pendingItems.offer(stage);
                mmiManager.pollStageQueue();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_SMART_SWITCH_STATUS: {
                method = "doSetSmartSwitchStatus";
                logger.d(tag, "function = " + method + "-begin");

                int status = (Integer) request.params.get("SMART_SWITCH_STATUS");

                MmiManager mmiManager = this.mmiManager;
                // 1 disables the feature and 2 enables it; any other status sends nothing to the
                // device. The 1/2 scale matches the results built in notifyGameModeState and
                // notifyGameModeChanged.
                if (status == 1) {
                    mmiManager.setFeatureEnable(false);
                } else if (status == 2) {
                    mmiManager.setFeatureEnable(true);
                }
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_SMART_SWITCH_STATUS: {
                method = "doGetSmartSwitchStatus";
                logger.d(tag, "function = " + method + "-begin");
                final MmiManager mmiManager = this.mmiManager;
                // Reads the touch status; the smart switch result is then built in the game-mode
                // callbacks.
                mmiManager.getTouchStatus();
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case GET_MULTI_AI_STATUS: {
                method = "doGetMultiAiStatus";
                logger.d(tag, "function = " + method + "-begin");

                if (flowContext.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    String reason = "Partner is not found.";
                    sendCancelResult(request, reason);
                    logger.d(tag, "error = " +  method + ": " + reason);
                    logger.d(tag, "function = " + method + "-end");
                    return true;
                }

                // Queues the key map read for the agent and, with a partner, the partner.
                // notifyGetVaIndex answers from the agent alone or after comparing the partner's
                // index.
                mmiManager.queueGetDeviceKeyMap(partnerExisting);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            case SET_MULTI_AI_STATUS: {
                method = "doSetMultiAiStatus";
                logger.d(tag, "function = " + method + "-begin");
                // Stored before the partner check, so a cancelled request still replaces
                // multiAiIndex.
                multiAiIndex = (Integer) request.params.get("MULTIAI");
                logger.d(tag, "variable = " + "Ai index: " + multiAiIndex);

                if (flowContext.deviceType == DeviceType.EARBUDS && !partnerExisting) {
                    String reason = "Partner is not found.";
                    sendCancelResult(request, reason);
                    logger.d(tag, "error = " +  method + ": " + reason);
                    logger.d(tag, "function = " + method + "-end");
                    return true;
                }
                // Cleared before the set starts, so a partner success from an earlier request
                // cannot let the agent's reply answer this one.
                aiSettingPending = false;
                MmiManager mmiManager = this.mmiManager;
                mmiManager.setPeerState(partnerExisting, (byte) multiAiIndex);
                logger.d(tag, "function = " + method + "-end");
                break;
            }
            // Unhandled flow types return false without sending any result.
            default:
                return false;
        }
        return true;
    }

    @Override
    public final AncCallbacks getLorvevelMmiMgr() {
        // Exposes the manager under its AncCallbacks type.
        return mmiManager;
    }

    @Override
    public final void onStopped(String reason) {
        String method = "onStopped";
        logger.d(tag, "function = " + method + ": " + reason);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg data = null;
        LorvevelStatusCode status = LorvevelStatusCode.STATUS_FAIL;
        if (runningFlow != null) {
            logger.d(tag, method + ": " + runningFlow.flowType);
            data = new LorvevelBaseMsg();
            data.setMessageId(runningFlow.messageId);
            data.setMsgContent("FAIL" + ": " +reason);
        }

        sendResult(status, data);
    }

    @Override
    public final void onResponseTimeout() {
        String method = "onResponseTimeout";
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg data = null;
        LorvevelStatusCode status = LorvevelStatusCode.STATUS_TIMEOUT;
        if (runningFlow != null) {
            logger.d(tag, "error = " +  method + ": " + runningFlow.flowType);
            data = new LorvevelBaseMsg();
            data.setMessageId(runningFlow.messageId);
            data.setMsgContent("TIMEOUT" + ": " +runningFlow.flowType);
        }

        sendResult(status, data);
    }

    @Override
    public final void OnRespSuccess(String stageName) {
        String method = "OnRespSuccess";
        if (flowContext.runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        // Without a partner, DeviceNameStage completes the rename; with one, only
        // DeviceNameRelayStage does, so each case answers exactly once.
        boolean isRespSuccess = !partnerExisting;

        if (stageName.equals(MmiStageFindMe.class.getSimpleName())) {
            logger.d(tag, "state = " + method + " - " + "MmiStageFindMe");
            LorvevelMyBudsInfo infoView = new LorvevelMyBudsInfo();
            if (flowContext.runningFlow != null) {
                // The running flow must carry Integer DEVICE_CHANNEL and BEHAVIOR params, as
                // SET_FIND_MY_BUDS does; these become the cached values GET_FIND_MY_BUDS reports.
                deviceChannel = (Integer) flowContext.runningFlow.params.get("DEVICE_CHANNEL");
                behavior = (Integer) flowContext.runningFlow.params.get("BEHAVIOR");
                infoView.setTargetDeviceChannel(deviceChannel);
                infoView.setBehavior(behavior);
            }
            LorvevelBaseMsg data = new LorvevelMyBudsMsg(infoView);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (isRespSuccess && stageName.equals(DeviceNameStage.class.getSimpleName())) {
            logger.d(tag, "state = " + method + " - " + "SetClassicDeviceName");
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (flowContext.runningFlow != null) {
                data.setMsgContent((String) flowContext.runningFlow.params.get("DEVICE_NAME"));
            }
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (partnerExisting && stageName.equals(DeviceNameRelayStage.class.getSimpleName())) {
            logger.d(tag, "state = " + method + " - " + "SetClassicDeviceNameRelay");
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (flowContext.runningFlow != null) {
                data.setMsgContent((String) flowContext.runningFlow.params.get("DEVICE_NAME"));
            }
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (stageName.equals(MmiStageWriteNv.class.getSimpleName())) {
            logger.d(tag, "state = " + method + " - " + "MmiStage_WriteNV");
            // An NV write answers only a SET_ANC_SETTINGS flow, the save path, by sending the
            // shared ancSettings.
            if (flowContext.runningFlow.flowType == FlowType.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> resultList = new LinkedList<>();
                resultList.add(ancSettings);

                LorvevelBaseMsg data = new LorvevelAncStatusMsg(resultList);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            }
        }
    }

    @Override
    public final void notifyPartnerExisting(boolean existing) {
        String method = "notifyPartnerIsExisting";
        logger.d(tag, "function = " + method);

        this.partnerExisting = existing;
        flowContext.setPartnerExisting(partnerExisting);

        FlowRequest runningFlow = flowContext.runningFlow;
        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (runningFlow.flowType == FlowType.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.TWS_STATUS);
            data.setMsgContent(partnerExisting);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyAgentIsRight(boolean agentIsRight) {
        String method = "notifyAgentIsRight";
        logger.d(tag, "function = " + method + ": " + agentIsRight);

        this.agentIsRight = agentIsRight;
        this.flowContext.agentIsRight = agentIsRight;

        FlowRequest runningFlow = flowContext.runningFlow;
        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (agentIsRight) {
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public final void notifyFwVersion(byte role, String version) {
        String method = "notifyFwVersion";
        logger.d(tag, "function = " + method + ": role: " + role + "; version: " + version);
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setFirmwareVer(version);
        } else {
            partnerDevice.setFirmwareVer(version);
        }
    }

    @Override
    public final void notifyFwInfo(byte role, String vid, String pid) {
        String method = "notifyFwInfo";
        logger.d(tag, "function = " + method + ": role: " + role);

        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceVid(vid);
            agentDevice.setDevicePid(pid);
            agentDevice.setDeviceMid(pid);
            if (!partnerExisting) {
                LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(agentDevice);
                LorvevelBaseMsg data = new LorvevelDeviceInfoMsg(deviceList);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            }
        } else {
            partnerDevice.setDeviceVid(vid);
            partnerDevice.setDevicePid(pid);
            partnerDevice.setDeviceMid(pid);
            LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
            deviceList.add(agentDevice);
            deviceList.add(partnerDevice);
            LorvevelBaseMsg data = new LorvevelDeviceInfoMsg(deviceList);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyGetGestureInfo(byte status) {
        String method = "notifyGetKeyMap";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (runningFlow.flowType == FlowType.GET_GESTURE_STATUS) {
            byte partnerStatus = FotaRole.PARTNER.getId();
            boolean isReturnable = (status == FotaRole.AGENT.getId())? !partnerExisting: status == partnerStatus;

            // The running flow must carry an Integer GESTURE param. 255 asks for all gestures, 254
            // for even ids, 253 for odd ids, and any other value for that exact id.
            final int gestureInfo = (Integer) flowContext.runningFlow.params.get("GESTURE");
            ArrayList<GestureInfo> gestureInfoView = new ArrayList<>();

            if (gestureInfo == 255) {
                if (isReturnable) {
                    for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                        GestureInfo current = (GestureInfo) GestureStore.storedGestures.get(i);
                        // Ids 9 and 10 are left out of every answer. An empty list still succeeds
                        // for 255, while the parity and single-id cases fail when nothing matches.
                        if (current.gestureId != 9 && current.gestureId != 10) {
                            gestureInfoView.add(current);
                        }
                    }
                    logger.d(tag, "state = " + "GetGestureInfo: return all gesture info:" + " " + describeGestures(gestureInfoView));
                    LorvevelBaseMsg data = new LorvevelGestureMsg(toGestureSettingsList(gestureInfoView));
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                }
            } else if ((gestureInfo == 254) || (gestureInfo == 253)) {
                if (isReturnable) {
                    boolean isEven = (gestureInfo == 254)? true: false;
                    for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                        GestureInfo current = (GestureInfo) GestureStore.storedGestures.get(i);
                        int gestureId = current.gestureId;
                        if (gestureId != 9 && gestureId != 10 &&
                                (gestureId % 2) == (isEven ? 0 : 1)) {
                            GestureInfo temp = new GestureInfo();
                            temp.gestureId = gestureId;
                            temp.actionId = current.actionId;
                            gestureInfoView.add(temp);
                        }
                    }
                    if (gestureInfoView.size() > 0) {
                        logger.d(tag, "variable = " + "GetGestureInfo: total gesture info:" + " " + describeGestures(GestureStore.storedGestures));
                        logger.d(tag, "variable = " + "GetGestureInfo: returned gesture info:" + " " + describeGestures(gestureInfoView));
                        LorvevelBaseMsg data = new LorvevelGestureMsg(toGestureSettingsList(gestureInfoView));
                        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                    } else {
                        String reason = "It can't get corresponding gesture action id.";
                        logger.d(tag, "error = notifyGetGestureInfo: " + reason);
                        sendFailResult(flowContext.runningFlow, reason);
                    }

                }
            } else {
                if (isReturnable) {
                    boolean had = false;
                    for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                        GestureInfo current = (GestureInfo) GestureStore.storedGestures.get(i);
                        // Only the first stored entry with the requested id is returned.
                        if (current.gestureId == gestureInfo) {
                            had = true;
                            GestureInfo temp = new GestureInfo();
                            temp.gestureId = current.gestureId;
                            temp.actionId = current.actionId;
                            gestureInfoView.add(temp);
                            logger.d(tag, "variable = " + "GetGestureInfo: total gesture info:" + " " + describeGestures(GestureStore.storedGestures));
                            logger.d(tag, "variable = " + "GetGestureInfo: returned gesture info:" + " " + describeGestures(gestureInfoView));

                            LorvevelBaseMsg data = new LorvevelGestureMsg(toGestureSettingsList(gestureInfoView));
                            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);

                            break;
                        }
                    }
                    if (!had) {
                        String reason = "It can't get corresponding gesture action id.";
                        logger.d(tag, "error = notifyGetGestureInfo: " + reason);
                        sendFailResult(flowContext.runningFlow, reason);
                    }
                }
            }
        }
    }

    @Override
    public final void notifyBattery(byte status, byte level) {
        String method = "OnBattery";
        logger.d(tag, "function = " + method + ": " + "role: " + status + "; level: " + level);
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        boolean isReturnable = (status == FotaRole.AGENT.getId())? !flowContext.runningFlow.partnerExisting: status == FotaRole.PARTNER.getId();
        if (status == FotaRole.AGENT.getId()) {
            agentDevice.setBatteryInfo(level);
            if (isReturnable) {
                partnerDevice.setBatteryInfo(-1);
            }
        } else {
            partnerDevice.setBatteryInfo(level);
        }

        if (isReturnable && flowContext.runningFlow.flowType == FlowType.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(agentDevice.getBatteryInfo());
            info.setSlaveLevel(partnerDevice.getBatteryInfo());
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            data.setMsgContent(info);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifySetKeyMap() {
        String method = "notifySetKeyMap";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyFlowIdle() {
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyFlowCheckV() {
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyIdleState() {
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyAncOffDone() {
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (((Integer) runningFlow.params.get("ANC_PASSTHRU_FILTER")).intValue() == 0) {
            LinkedList<LorvevelAncSettings> resultList = new LinkedList<>();
            resultList.add(ancSettings);

            LorvevelBaseMsg data = new LorvevelAncStatusMsg(resultList);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyGameModeState(byte status) {
        String method = "notifyGameModeState";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        data.setMsgContent(status + 1);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
    }

    @Override
    public final void notifyReloadNv(boolean status, byte role) {
        String method = "notifyReloadNv";
        logger.d(tag, "function = " + method);
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if ((runningFlow.flowType == FlowType.SET_GESTURE_STATUS) || (runningFlow.flowType == FlowType.RESET_GESTURE_STATUS)) {
            logger.d(tag, "function = " + method + ": " + "SetGestureInfo status: " + status + "; role: " + role);
            if ((role == FotaRole.AGENT.getId())? !partnerExisting: role == FotaRole.PARTNER.getId()) {
                if (status) {
                    // On success, storedGestures and pendingGestures refer to the same list until
                    // a later set or reset replaces pending.
                    GestureStore.storedGestures = GestureStore.pendingGestures;
                    LorvevelBaseMsg data = new LorvevelGestureMsg(toGestureSettingsList(GestureStore.pendingGestures));
                    sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
                } else {
                    String reason = "SetGestureInfo has wrong status =" + status;
                    logger.d(tag, "error = notifySetGestureInfo: " + reason);
                    sendFailResult(flowContext.runningFlow, reason);
                }
            }
        } else if (runningFlow.flowType == FlowType.SET_MULTI_AI_STATUS) {
            if (role == FotaRole.PARTNER.getId() && status) {
                aiSettingPending = true;
            } else if ((role == FotaRole.AGENT.getId()) && status && ((!partnerExisting) || aiSettingPending)) {
                LorvevelBaseMsg data = new LorvevelBaseMsg();
                data.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                data.setMsgContent(multiAiIndex);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            } else {
                String reason = "Set AI setting then reload Nv failed.";
                logger.d(tag, "error = " + method + ": " + reason);
                sendFailResult(flowContext.runningFlow, reason);
            }
        }
    }

    @Override
    public final void notifySetAncPassThruGain() {
        String method = "notifySetAncPassThruGain";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (!ancSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> resultList = new LinkedList<>();
            resultList.add(ancSettings);

            LorvevelBaseMsg data = new LorvevelAncStatusMsg(resultList);
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifySetAncPassThruPureGainOnly(short gain) {
        String method = "notifySetAncPassThruPureGainOnly";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        data.setMsgContent(gain);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
    }

    @Override
    public final void notifyPassThruGain(short gain) {
        String method = "notifyGetPassThruGain";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setPassthruGain(gain / 100.0);
        int modifiedFilter = getUiAncFilterOrdinal();
        double modifiedGain = ancSettings.queryGain(modifiedFilter);

        ancSettings.setFilter(modifiedFilter);
        ancSettings.setGain(modifiedGain);

        LinkedList<LorvevelAncSettings> resultList = new LinkedList<>();
        resultList.add(ancSettings);

        LorvevelBaseMsg data = new LorvevelAncStatusMsg(resultList);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
    }

    @Override
    public final void notifyGameModeChanged(boolean enable) {
        String method = "onGameModeStateChanged";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        data.setMsgContent((enable)?2:1);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
    }

    @Override
    public final void notifyAutoPause(byte status) {
        LorvevelBaseMsg data = new LorvevelBaseMsg();
        data.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        if (status == (byte) 0xFF) {
            sendResult(LorvevelStatusCode.STATUS_FAIL, data);
        } else {
            data.setMsgContent(!(status == 0x0));
            sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyUpdateDeviceStatus(int notifyId, int status) {
        String method = "notifyUpdateDeviceStatus";
        logger.d(tag, "function = " + method);
        if (notifyId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            int filter = status;
            // Caches the raw device filter first so getUiAncFilterOrdinal can map it. The pushed
            // settings object is new and carries the cached ANC gain for ANC filters, the
            // pass-through gain for pass-through filters, or 0.0 otherwise.
            ancSettings.setAncPassthruFilter(filter);
            int modifiedFilter = getUiAncFilterOrdinal();

            LinkedList<LorvevelAncSettings> resultList = new LinkedList<>();

            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(modifiedFilter);
            if (modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                settings.setGain(ancSettings.getAncGain());
            } else if (modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || modifiedFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                settings.setGain(ancSettings.getPassthruGain());
            } else {
                settings.setGain(0.0);
            }

            resultList.add(settings);

            LorvevelBaseMsg data = new LorvevelAncStatusMsg(resultList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (notifyId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery push fills one level and sets the other two to -1, so a listener can
            // tell which device reported.
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(status);
            info.setSlaveLevel(-1);
            info.setBoxLevel(-1);
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            data.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (notifyId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(status);
            info.setBoxLevel(-1);
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            data.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (notifyId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(-1);
            info.setSlaveLevel(-1);
            info.setBoxLevel(status);
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            data.setMsgContent(info);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        } else if (notifyId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any nonzero status reports the partner as present, and updateGlobalResult stores
            // that flag.
            data.setMsgContent(status != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);

            // Queues a TWS status flow with no listener. It re-runs the module query so
            // notifyPartnerExisting refreshes the state, while sendResult finds no listener to
            // report to.
            getTwsConnectStatus(null);

            // Only status 1 fires the connected callback; other nonzero values update the flag
            // without it.
            if (status == 1) {
                flowContext.twsConnectedCallback.onConnected();
            }
        } else if (notifyId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            data.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyUpdateDeviceData(int notifyId, Object content) {
        // Only unknown notifications are pushed, and their content must be a byte array or the
        // cast throws.
        if (notifyId == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg data = new LorvevelBaseMsg();
            data.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            data.setMsgContent((byte[]) content);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, data);
        }
    }

    @Override
    public final void notifyDeviceName(byte role, boolean isPublicName, String deviceName) {
        String method = "notifyDeviceName";
        logger.d(tag, "function = " + method + ": " + "role: " + role + "; deviceName: " + deviceName + "; isDefault: " + isPublicName);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (deviceName.length() == 0 && !isPublicName) {
            return;
        }

        if (role == FotaRole.AGENT.getId()) {
            agentDevice.setDeviceName(deviceName);
        } else {
            partnerDevice.setDeviceName(deviceName);
        }
    }

    @Override
    public final void notifyGetVaIndex(byte role, byte vaIndex) {
        String method = "notifyGetVaIndex";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (role == FotaRole.AGENT.getId()) {
            if (!partnerExisting) {
                LorvevelBaseMsg data = new LorvevelBaseMsg();
                data.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                data.setMsgContent((int)vaIndex);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            }
            this.vaIndex = vaIndex;
        } else if (role == FotaRole.PARTNER.getId()) {
            if (vaIndex == this.vaIndex) {
                LorvevelBaseMsg data = new LorvevelBaseMsg();
                data.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                data.setMsgContent((int)vaIndex);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data);
            } else {
                String reason = "Agent and Partner have the different AI setting.";
                logger.d(tag, "error = " +  method + ": " + reason);
                sendFailResult(flowContext.runningFlow, reason);
            }
        }
    }

    @Override
    public final void notifySetVaIndex() {
        String method = "notifySetVaIndex";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyCustomCommandResp(byte[] data) {
        // The raw bytes go to whatever flow is running; one without a listener (Dart's write)
        // hands them to the global listeners as a read.
        LorvevelBaseMsg data2 = new LorvevelBaseMsg();
        data2.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        data2.setMsgContent(data);
        // When no flow is running, only sendResult runs; it reports to no one and then starts the
        // next flow.
        if (flowContext.runningFlow != null && flowContext.runningFlow.listener == null) dispatchGlobalRead(LorvevelStatusCode.STATUS_SUCCESS, data2);
        sendResult(LorvevelStatusCode.STATUS_SUCCESS, data2);
    }

    @Override
    public final void notifyLeakageDetectionStatus(byte status, byte[] data) {
        String method = "notifyLeakageDetectionStatus";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        if (status == 0x00) {
            int sealingSizeExpect = 3;
            if ((data[0] == 1) && (data.length == sealingSizeExpect)) {
                final LorvevelSealingInfo info = new LorvevelSealingInfo();
                // data[1] belongs to the agent and data[2] to the partner. For example, with the
                // agent on the right, [1, 40, 55] gives right 40 and left 55.
                if (agentIsRight) {
                    info.setRightSealing(data[1] == 0? 0:data[1]);
                    info.setLeftSealing(data[2] == 0? 0:data[2]);
                } else {
                    info.setLeftSealing(data[1] == 0? 0:data[1]);
                    info.setRightSealing(data[2] == 0? 0:data[2]);
                }

                LorvevelBaseMsg data2 = new LorvevelBaseMsg();
                data2.setMessageId(LorvevelMessageID.SEALING_STATUS);
                data2.setMsgContent(info);
                sendResult(LorvevelStatusCode.STATUS_SUCCESS, data2);
            }
        }
    }

    @Override
    public final void notifyAncStatusGain(byte anc_state, short gain) {
        String method = "notifyAncStatus";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncGain(gain / 100.0);
        ancSettings.setAncPassthruFilter(anc_state);
    }

    @Override
    public final void notifyAncStatusWithGain(byte anc_state, short gain, byte mode) {
        String method = "notifyAncStatus(byte status, short gain, byte mode)";
        logger.d(tag, "function = " + method);

        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncGain(gain / 100.0);
        ancSettings.setAncPassthruFilter(anc_state);
    }

    @Override
    public final void notifyAncData(byte[] ancData) {
        LorvevelSdkManager flowContext = this.flowContext;
        FlowRequest runningFlow = flowContext.runningFlow;

        if (runningFlow == null) {
            logger.d(tag, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncData(ancData);
        byte[] pending = pendingAncData;
        if (pending != null && ancData.length > 0) {
            // The device's bits 1 to 7 are kept and the saved bit 0 stays. For example, device
            // 0x06 and pending 0x01 give 0x07.
            pending[0] = (byte) ((ancData[0] & 0xFE) | (pending[0] & 0x01));
            pendingAncData = null;
        }
    }

    @Override
    public final void getRenmeZoBisState(LorvevelDeviceListener mListener) {
        logger.e(tag, "Not Support");
    }
    @Override
    public final void selectRenmeZoBroadcastSource(LorvevelRenmeZoBroadcastSource broadcastSource, LorvevelDeviceListener mListener) {
        logger.e(tag, "Not Support");
    }
    @Override
    public final void stopRenmeZoBis(LorvevelDeviceListener mListener) {
        logger.e(tag, "Not Support");
    }
    @Override
    public final void resetRenmeZoBis(LorvevelDeviceListener mListener) {
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setRenmeZoBroadcastCode(byte[] bytes, LorvevelDeviceListener mListener) {
        logger.e(tag, "Not Support");
    }

    @Override
    public final void suspendDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void resumeDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void scanRenmeZoBroadcastSource(int row, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void checkGroupChatCapability(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void deleteGroupChatInfo(int icId, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setGroupChatInfoActiveSwitchStatus(int icId, int activeIcId, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getGroupChatContextInfo(int icId, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void addGroupChatInfo(int icId, int lineNumber, LorvevelGroupChatContextInfo GroupChatContextInfo, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getLinkHistory(final LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getNvkeyInfo(boolean isRelay, short nvkeyId, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setSmartSwitchStatus(int status, LorvevelDeviceListener mListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SMART_SWITCH_STATUS", status);

        FlowRequest request = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, mListener);
        flowContext.addFlow(request);
    }
    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener mListener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, mListener);
        flowContext.addFlow(request);
    }
    @Override
    public final void getFullAdaptiveAncPerformance(int anc_type, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void playRenmeZoBisSubGroup(LorvevelRenmeZoSubGroup subGroupInfo, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void playRenmeZoBisSubGroup(int subgroup_index, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setGroupChatSwitchStatus(int switchStatus, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getGroupChatSwitchStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getGroupChatListInfo(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setDynamicLRGestureStatus(List gestureList, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not support");
    }
    @Override
    public final void getDynamicLRStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void getDynamicLRGestureStatus(int side, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not support");
    }
    @Override
    public final void setDynamicLRStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void setAncPtInEarDetection(int param, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setConversationDenoisingEqMode(int param, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setConversationDenoisingPtGainLevel(int param, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setConversationDenoisingSwitchOn(final LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getConversationDenoisingSetting(final LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void setDeviceLink(byte[] deviceAddr, int deviceCount, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void getAudioFeatureCapability(final LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getPairingModeState(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void setPairingModeState(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }
    @Override
    public final void setAutoPowerOffStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setWindDetectionStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getWindDetectionStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }
    @Override
    public final void getWindInfo(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setTouchStatus(int touchIndex, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener mListener){
        logger.e(tag, "Not Support");
    }

    @Override
    public final void setMultiAIStatus(int index, LorvevelDeviceListener mListener){
        String method = "setMultiAIStatus-begin";
        logger.d(tag, "function = " + method);

        HashMap<String, Object> params = new HashMap<>();
        params.put("MULTIAI", index);

        FlowRequest request = new FlowRequest(FlowType.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, params, mListener);
        flowContext.addFlow(request);
        method = "setMultiAIStatus-end";
        logger.d(tag, "function = " + method);
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener mListener){
        String method = "getMultiAIStatus-begin";
        logger.d(tag, "function = " + method);

        FlowRequest request = new FlowRequest(FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, mListener);
        flowContext.addFlow(request);

        method = "getMultiAIStatus-end";
        logger.d(tag, "function = " + method);
    }

    @Override
    public final void setGameChatMixRatio(int value, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getGameChatMixRatio(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setGameMicVolume(int value, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getGameMicVolume(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setDeviceName(String name, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_NAME", name);

        FlowRequest request = new FlowRequest(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener mListener){
        String method = "getAncSetting-begin";
        logger.d(tag, "function = " + method);

        FlowRequest request = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, mListener);
        flowContext.addFlow(request);

        method = "getAncSetting-end";
        logger.d(tag, "function = " + method);
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings settings, boolean setToAnc, LorvevelDeviceListener mListener){
        String method = "setAncSetting-begin";
        logger.d(tag, "function = " + method);

        HashMap<String, Object> params = new HashMap<>();
        params.put("ANC_PASSTHRU_FILTER", settings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", settings.getGain());
        params.put("ANC_SAVE_OR_NOT", setToAnc);
        params.put("ANC_FILTER_MODE", settings.getAncMode());
        params.put("ANC_SYNC_MODE", settings.getSyncMode());

        FlowRequest request = new FlowRequest(FlowType.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, mListener);
        flowContext.addFlow(request);

        method = "setAncSetting-end";
        logger.d(tag, "function = " + method);
    }

    @Override
    public final void getGestureStatus(int gesture, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURE", gesture);

        FlowRequest request = new FlowRequest(FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void setGestureStatus(List gestureList, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("GESTURELIST", gestureList);

        FlowRequest request = new FlowRequest(FlowType.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void resetGestureStatus(int gesture, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("RESET_GESTURE", gesture);

        FlowRequest request = new FlowRequest(FlowType.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setShareMode(byte shareState, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean status, LorvevelDeviceListener mListener){
        String method = "setAutoPlayPauseStatus";
        logger.d(tag, "function = " + method + ": " + "enableOrNot:" + status);

        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_PAUSE_ONOFF", status);

        FlowRequest request = new FlowRequest(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener mListener){
        String method = "getAutoPlayPauseStatus";
        logger.d(tag, "function = " + method);

        FlowRequest request = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICE_CHANNEL", deviceChannel);
        params.put("BEHAVIOR", behavior);

        FlowRequest request = new FlowRequest(FlowType.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, params, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void getSealingStatusWithMusic(String condition, LorvevelDeviceListener mListener){
        logger.e(tag, "error = Not Support");
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener mListener){
        FlowRequest request = new FlowRequest(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, mListener);
        flowContext.addFlow(request);
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener mListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        FlowRequest request = new FlowRequest(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, mListener);
        flowContext.addFlow(request);
    }

}

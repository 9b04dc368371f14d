/*
 * Implements the device control API for AB1562 devices by turning each public call into a
 * FlowRequest and queuing it on the shared LorvevelSdkManager. The manager later hands each
 * request to execFlow, which builds protocol stages and offers them to the DeviceShareMgr queue,
 * or to the AncManager stage queue for environment detection. Results come back through
 * deliverResult, which moves onto the manager's handler thread, takes the flow lock, hands the
 * running request and its result to a ControlTask, and then starts the next flow. State shared
 * across flows lives in volatile fields and in GestureStore's static lists.
 */
package devicecontrol;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncSettings.UI_ANC_FILTER;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import lorvevel.device.control.DeviceConnector;
import lorvevel.device.control.ControlTask;
import lorvevel.device.control.FlowRequest;
import lorvevel.device.control.FlowType;
import lorvevel.device.control.LorvevelControlBase;
import lorvevel.device.control.LorvevelSdkManager;
import lorvevel.device.control.MmiFlowWrapper;

import app.anc.AncManager;
import stage.AncStageGetInfo;
import util.ByteUtil;
import link.LinkType;
import connection.ProfileUuids;
import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;
import gesture.GestureInfo;
import host.Transport;
import link.LinkMode;
import logging.LogUtil;
import mmi.DeviceShareMgr;
import callback.AncCallbacks;
import role.FotaRole;
import stage.MmiStage;
import stage.StageReadAncNv;
import stage.SimpleStage;
import stage.StageBasic;
import stage.CustomCommandStage;
import stage.MmiStageFindMe;
import stage.PowerStage;
import stage.DeviceNameStage;
import stage.DeviceNameRelayStage;
import stage.StageSetValue;
import stage.FeatureStage;
import stage.MmiStageWriteNv;
import store.GestureStore;
import retry.FotaRetryTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * {@link LorvevelDeviceControl} implementation for AB1562 devices.
 */
public final class AB1562DeviceControl extends LorvevelControlBase implements LorvevelDeviceControl {
    public final String logTag = "AB1562DeviceControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Taken from the connector as-is. partnerDevice is created here with the same preferred
     * protocol, and GET_DEVICE_INFO later fills in its MAC and role.
     */
    public final LorvevelDevice localDevice;
    public final LorvevelDevice partnerDevice;

    /**
     * Read by SET_GESTURE_STATUS and RESET_GESTURE_STATUS when no partner is present, to decide
     * whether odd or even gesture ids would need the partner.
     */
    public volatile boolean isAgentRight = false;
    /**
     * Written by updateGlobalResult from TWS_STATUS messages and mirrored into the flow manager.
     * It decides whether relay stages are queued, and several flows cancel when it is false. It
     * stays false until a TWS status message arrives.
     */
    public volatile boolean isPartnerExisting = false;

    public volatile int findMyBudsChannel = 0;
    public volatile int findMyBudsBehavior = 0;
    /**
     * Cached share mode that SET_SHARE_MODE compares against. A request equal to it sends nothing
     * and replies STATUS_CANCEL carrying this value.
     */
    public volatile byte shareModeValue;
    /**
     * Cached pairing mode that SET_PAIRING_MODE_STATE compares against. It is a byte, while the
     * request value is an int.
     */
    public volatile byte pairingModeValue;
    /**
     * Set from the request at the start of SET_MULTI_AI_STATUS, before the partner check, so it
     * changes even when that flow is cancelled.
     */
    public volatile int multiAiIndex = 0;
    public volatile int flowCounter = 0;

    /**
     * Holds the last values passed through SET_ANC_SETTINGS. getAncFilterOrdinal reads its filter
     * back. The gain for the branch that was not chosen (ANC or passthrough) keeps its earlier
     * value.
     */
    public final LorvevelAncSettings ancSettings;

    /**
     * Owns the flow queue, the running request, the flow lock and the handler that deliverResult
     * relies on.
     */
    public final LorvevelSdkManager flowManager;

    /**
     * Built in the constructor. Its queue receives almost every stage that execFlow creates, and
     * runQueueNow or runQueueLater starts processing it.
     */
    public final DeviceShareMgr mmiManager;

    /**
     * Has its own stage queue, separate from mmiManager's. The environment detection flows use it.
     */
    public final AncManager environmentDetectionManager;

    public ArrayList cachedGestures = null;

    /**
     * Wires this control to the transport for the connector's target address. It builds the
     * DeviceShareMgr with its queue, lock, handler and listener map, and attaches the packet
     * handler and event dispatcher to the transport. Finally it creates and starts the AncManager
     * on the same transport and handler.
     */
    public AB1562DeviceControl(LorvevelSdkManager deviceSession2, DeviceConnector session) {
        this.flowManager = deviceSession2;

        this.localDevice = session.device;
        String targetAddr = localDevice.getTargetAddr();
        // The transport is looked up by target address, so every listener and manager below
        // attaches to that one link.
        Transport transport = session.connectionFactory.getTransport(targetAddr);
        partnerDevice = new LorvevelDevice();
        partnerDevice.setPreferredProtocol(localDevice.getPreferredProtocol());
        ancSettings = new LorvevelAncSettings();

        LinkType type;
        LinkMode mode;
        UUID serviceUuid;
        UUID txChar;
        UUID rxChar;
        String relatedDeviceMacAddr;
        if (localDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
                localDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            targetAddr = localDevice.getTargetAddr();
            type = LinkType.SPP;

            mode = LinkMode.AUTO;
            serviceUuid = ProfileUuids.uuid;
            txChar = ProfileUuids.uuid;
            rxChar = ProfileUuids.uuid;
            relatedDeviceMacAddr = localDevice.getRelatedDeviceMAC();
        } else {
            targetAddr = localDevice.getTargetAddr();
            type = LinkType.SPP;

            serviceUuid = ProfileUuids.uuid;
        }
        // The manager is filled field by field: a 2000 ms timeout, an empty concurrent queue and a
        // private lock object. ready stays false until the listeners and flow wrapper are
        // registered further down.
        DeviceShareMgr mgr = new DeviceShareMgr();
        mgr.logger = LorvevelLogger.getInstance();
        mgr.timeoutMs = 2000;
        mgr.ready = false;
        mgr.queue = new ConcurrentLinkedQueue<>();
        mgr.syncLock = new Object();

        FotaPacketHandler packetHandler = new FotaPacketHandler(mgr, 7);
        HostEventDispatcher eventDispatcher = new HostEventDispatcher(mgr, 8);

        // The manager posts through the same handler that the flow manager uses.
        mgr.handler = deviceSession2.handler;
        ListenerManager listenerManager = new ListenerManager(5);
        listenerManager.logger = LorvevelLogger.getInstance();
        ConcurrentHashMap listeners = new ConcurrentHashMap<>();
        listenerManager.listenerMap = listeners;
        mgr.listenerMgr = listenerManager;
        mgr.transport = transport;
        // Both listeners are registered under the key "LorvevelMmiMgr": link state events go to
        // the dispatcher and incoming packets go to the FOTA packet handler.
        transport.addStateListener("LorvevelMmiMgr", eventDispatcher);
        transport.addPacketListener("LorvevelMmiMgr", packetHandler);
        this.mmiManager = mgr;
        // Registration of the MmiFlowWrapper, which wraps this control, happens while holding the
        // ListenerManager's monitor. It is stored under the key "AB1562DeviceControl" in the map
        // that was just attached to mgr.listenerMgr.
        synchronized (listenerManager) {
            if (!listeners.contains("AB1562DeviceControl")) {
                listeners.put("AB1562DeviceControl", new MmiFlowWrapper(this));
            }
        }
        // Set only after the transport listeners and the flow wrapper are in place.
        this.mmiManager.ready = true;

        // The ANC manager shares the transport and handler. It gets a ControlStateListener for
        // this control and is marked running straight away.
        environmentDetectionManager = new AncManager(transport, deviceSession2.handler);
        environmentDetectionManager.addListener("AB1562DeviceControl", new ControlStateListener(this));
        environmentDetectionManager.running = true;
    }

    @Override
    public boolean execFlow(FlowRequest request) {
        logger.d(logTag, "function = execFlow");
        // The whole request, params included, is serialised with Gson for the debug log. Raw byte
        // arrays such as custom commands and addresses are therefore logged as well.
        logger.d(logTag, "variable = " + new Gson().toJson(request));
        boolean result = true;
        switch (request.flowType) {
            case GET_DEVICE_INFO: {
                logger.d(logTag, "function = doGetDeviceInfo-begin");

                // The manager is reset before the role sequence. The agent is always selected,
                // prepared and finished; the partner is handled the same way only if a partner was
                // reported earlier.
                mmiManager.reset();
                mmiManager.selectRole(FotaRole.AGENT);
                localDevice.setDeviceMAC(localDevice.getTargetAddr());

                mmiManager.prepareRole(FotaRole.AGENT);
                mmiManager.finishRole(FotaRole.AGENT);

                // The partner flag comes from a prior TWS_STATUS message. With a partner, the
                // local device becomes TWS_MASTER and the partner TWS_SLAVE, which is not
                // connectable and is given the same target address as its MAC. Without a partner,
                // the local device is MASTER.
                if (isPartnerExisting) {
                    mmiManager.selectRole(FotaRole.PARTNER);
                    mmiManager.prepareRole(FotaRole.PARTNER);
                    mmiManager.finishRole(FotaRole.PARTNER);

                    localDevice.setRole(DeviceRole.TWS_MASTER);
                    localDevice.setConnectable(true);
                    partnerDevice.setDeviceMAC(localDevice.getTargetAddr());
                    partnerDevice.setRole(DeviceRole.TWS_SLAVE);
                    partnerDevice.setConnectable(false);
                } else {
                    localDevice.setRole(DeviceRole.MASTER);
                    localDevice.setConnectable(true);
                }
                logger.d(logTag, "function = doGetDeviceInfo-end");
                break;
            }
            case GET_BATTERY_INFO: {
                logger.d(logTag, "function = doGetBatteryInfo-begin");

                // Battery levels are requested per role id. The partner request is only made when
                // the partner flag is set.
                mmiManager.requestBatteryInfo(FotaRole.AGENT.getId());
                if (isPartnerExisting) {
                    mmiManager.requestBatteryInfo(FotaRole.PARTNER.getId());
                }
                logger.d(logTag, "function = doGetBatteryInfo-end");
                break;
            }
            case GET_TWS_CONNECT_STATUS: {
                logger.d(logTag, "function = doGetTwsConnectStatus-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                // Reset runs before the single TWS status stage is offered. The queue is then run
                // with runQueueNow, as are GET_SMART_SWITCH_STATUS and GET_ANC_SETTINGS; the other
                // flows use runQueueLater.
                deviceShareMgr.reset();
                deviceShareMgr.queue.offer(new StageBasic(deviceShareMgr));
                deviceShareMgr.runQueueNow();
                logger.d(logTag, "function = doGetTwsConnectStatus-end");
                break;
            }
            case GET_LINK_HISTORY: {
                logger.d(logTag, "function = doGetLinkHistory-begin");

                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // Link history, set device link, and get and set pairing mode all use raceId 11398
                // with type 91. They differ only in stage class and in the second constructor
                // argument.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 7);
                stage1.stageName = "MmiStageGetLinkHistory";
                stage1.raceId = 11398;
                stage1.raceType = 91;
                queue.offer(stage1);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetLinkHistory-end");
                break;
            }
            case SET_DEVICE_LINK: {
                logger.d(logTag, "function = doSetDeviceLink-begin");
                // Both params must be present with these exact types, because the casts throw on a
                // missing or mismatched value. The action is narrowed to a byte for nvKey; for
                // example, action 258 becomes 2.
                byte[] address = (byte[]) request.params.get("DEVICE_OPERATION_ADDRESS");
                int operation = (int) request.params.get("DEVICE_OPERATION_ACTION");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                MmiStageWriteNv stage3 = new MmiStageWriteNv(deviceShareMgr, 1);
                stage3.stageName = "MmiStageSetDeviceLink";
                stage3.raceId = 11398;
                stage3.raceType = 91;
                stage3.nvKey = (byte) operation;
                stage3.data = address;
                queue.offer(stage3);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doSetDeviceLink-end");
                break;
            }
            case GET_SHARE_MODE_STATE: {
                logger.d(logTag, "function = doGetShareModeState-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // The reply to this query is what SET_SHARE_MODE later compares against through
                // shareModeValue.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 10);
                stage1.stageName = "MmiStageGetShareMode";
                stage1.raceId = 5121;
                stage1.raceType = 91;
                queue.offer(stage1);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetShareModeState-end");
                break;
            }
            case SET_SHARE_MODE: {
                logger.d(logTag, "function = doSetShareMode-begin");
                // A stage is sent only when the requested mode differs from the cached one. Its
                // enabled flag is true when the request is 2, or when the request is 0 and the
                // cache is 2. For example, cache 2 and request 0 sends true, while cache 1 and
                // request 0 sends false.
                boolean shareToAnother = false;
                byte shareMode = (byte) request.params.get("SHARE_MODE_ONOFF");
                if (shareMode != shareModeValue) {
                    if (shareMode == 2 || (shareMode == 0 && shareModeValue == 2)) {
                        shareToAnother = true;
                    }

                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    FeatureStage stage25 = new FeatureStage(deviceShareMgr, 1);
                    stage25.stageName = "MmiStageSetShareMode";
                    stage25.enabled = shareToAnother;
                    stage25.raceId = 4353;
                    stage25.raceType = 91;
                    queue.offer(stage25);
                    deviceShareMgr.runQueueLater();
                } else {
                    // No stage is queued in the equal case. The cached value is returned as a
                    // STATUS_CANCEL reply under SHARE_MODE_STATE, and the break skips the end log
                    // line.
                    LorvevelShareModeInfo info = new LorvevelShareModeInfo(shareModeValue);
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                    msg.setMsgContent(info);
                    deliverResult(LorvevelStatusCode.STATUS_CANCEL, msg);
                    break;
                }

                logger.d(logTag, "function = doSetShareMode-end");
                break;
            }
            case GET_PAIRING_MODE_STATE: {
                logger.d(logTag, "function = doGetPairingModeState-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                MmiStage stage1 = new StageBasic(deviceShareMgr, 8);
                stage1.stageName = "MmiStageGetPairingModeState";
                stage1.raceId = 11398;
                stage1.raceType = 91;
                queue.offer(stage1);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetPairingModeState-end");
                break;
            }
            case SET_PAIRING_MODE_STATE: {
                logger.d(logTag, "function = doSetPairingMode-begin");
                // The int request is compared to the cached byte. Any non-zero request is sent as
                // 1. For example, a request of 3 against a cached 1 differs, so a stage is queued
                // with value 1.
                int pairingMode = (int) request.params.get("PAIRING_MODE_ONOFF");
                if (pairingMode != pairingModeValue) {
                    int pairingModeInt = 0;
                    if (pairingMode == 0) {
                        pairingModeInt = 0;
                    } else {
                        pairingModeInt = 1;
                    }

                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    // Constructor argument 0 marks this stage as the pairing mode write, which
                    // shares raceId 11398 with the link history and link stages.
                    StageSetValue stage2 = new StageSetValue(deviceShareMgr, 0);
                    stage2.stageName = "MmiStageSetPairingModeState";
                    stage2.value = (byte) pairingModeInt;
                    stage2.raceId = 11398;
                    stage2.raceType = 91;
                    queue.offer(stage2);
                    deviceShareMgr.runQueueLater();
                } else {
                    // The equal case replies with STATUS_CANCEL under PAIRING_MODE_STATE, wrapping
                    // the cached state in LorvevelShareModeInfo.
                    LorvevelShareModeInfo info = new LorvevelShareModeInfo(pairingModeValue);
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
                    msg.setMsgContent(info);
                    deliverResult(LorvevelStatusCode.STATUS_CANCEL, msg);
                    break;
                }

                logger.d(logTag, "function = doSetPairingMode-end");
                break;
            }
            case GET_FIND_MY_BUDS: {
                logger.d(logTag, "function = doGetFindMyBuds-begin");
                // This answers from the cached channel and behavior fields without a device query.
                // They stay 0 until the device accepts a SET_FIND_MY_BUDS (notifyRespSuccess).
                LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
                myBudsInfo.setTargetDeviceChannel(findMyBudsChannel);
                myBudsInfo.setBehavior(findMyBudsBehavior);
                LorvevelBaseMsg msg = new LorvevelMyBudsMsg(myBudsInfo);
                msg.setMsgContent(myBudsInfo);
                deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                logger.d(logTag, "function = doGetFindMyBuds-end");
                break;
            }
            case SET_FIND_MY_BUDS: {
                logger.d(logTag, "function = doSetFindMyBuds-begin");
                // The API channel and behavior are translated into three bytes: target, behavior
                // and channel. For example, channel 0 with behavior 2 gives target 1, behavior 0
                // and channel 2. Channel 1 with behavior 3 gives 1, 1 and 1.
                int behaviorInt = 0;
                int channelInt = 0;
                int targetInt = 0;
                int behavior = (int) request.params.get("BEHAVIOR");
                int channel = (int) request.params.get("DEVICE_CHANNEL");

                // The mapping is 0 to 2, 1 to 1, 2 to 0 and 3 to 2. Channels 0 and 3 therefore
                // send the same byte. Any other channel keeps the initial 0.
                switch (channel) {
                    case 0: {
                        channelInt = 2;
                        break;
                    }
                    case 1: {
                        channelInt = 1;
                        break;
                    }
                    case 2: {
                        channelInt = 0;
                        break;
                    }
                    case 3: {
                        channelInt = 2;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // The mapping is 1 to (target 0, behavior 1), 2 to (1, 0) and 3 to (1, 1). Any
                // other value, including 0, sends (0, 0).
                switch (behavior) {
                    case 1: {
                        targetInt = 0;
                        behaviorInt = 1;
                        break;
                    }
                    case 2: {
                        targetInt = 1;
                        behaviorInt = 0;
                        break;
                    }
                    case 3: {
                        targetInt = 1;
                        behaviorInt = 1;
                        break;
                    }
                    default: {
                        targetInt = 0;
                        behaviorInt = 0;
                    }
                }
                // The bytes go into the stage in the order target, behavior, channel.
                byte payload = (byte) targetInt;
                byte value = (byte) behaviorInt;
                byte data = (byte) channelInt;
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                MmiStageFindMe stage21 = new MmiStageFindMe(deviceShareMgr);
                stage21.raceId = 11265;
                stage21.raceType = 91;
                stage21.firstByte = payload;
                stage21.secondByte = value;
                stage21.thirdByte = data;
                queue.offer(stage21);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doSetFindMyBuds-end");
                break;
            }
            case GET_MULTI_AI_STATUS: {
                logger.d(logTag, "function = doGetMultiAiStatus-begin");
                // Without a partner the flow is cancelled and nothing is queued. With a partner, a
                // local query is queued first and then the same command relayed to the partner.
                // The relay wraps raceId 2560 and type 91 inside raceId 3329 with type 93, the
                // pattern every relay stage in this class follows.
                if (isPartnerExisting) {
                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    MmiStage stage11 = new StageBasic(deviceShareMgr, 11);
                    stage11.raceId = 2560;
                    stage11.raceType = 91;
                    queue.offer(stage11);
                    MmiStage stage12 = new StageBasic(deviceShareMgr, 12);
                    stage12.raceId = 3329;
                    stage12.raceType = 93;
                    stage12.relayRaceId = 2560;
                    stage12.relayRaceType = 91;
                    stage12.isRelay = true;
                    queue.offer(stage12);
                    deviceShareMgr.runQueueLater();
                } else {
                    String msg = "Partner is not found.";
                    // cancelFlow replies STATUS_CANCEL through deliverResult, which ends this
                    // running flow even though no stage was sent.
                    cancelFlow(request, msg);
                    logger.d(logTag, "error = doGetMultiAiStatus: " + msg);
                }
                logger.d(logTag, "function = doGetMultiAiStatus-end");
                break;
            }
            case SET_MULTI_AI_STATUS: {
                logger.d(logTag, "function = doSetMultiAiStatus-begin");
                multiAiIndex = (int) request.params.get("MULTIAI");
                logger.d(logTag, "variable = doSetMultiAiStatus: Ai index: " + multiAiIndex);
                if (isPartnerExisting) {
                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    // The index is truncated to a byte; for example, 300 becomes 44. Both the
                    // relay write and the local write carry that same byte.
                    byte multiAiVal = (byte) multiAiIndex;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    // The four stages run in this order: write on the partner (relayed), write
                    // locally, reload on the partner (relayed), reload locally. So both writes are
                    // queued before either reload.
                    StageSetValue stage6 = new StageSetValue(deviceShareMgr, 2);
                    stage6.raceId = 3329;
                    stage6.raceType = 93;
                    stage6.value = multiAiVal;
                    stage6.relayRaceId = 2561;
                    stage6.relayRaceType = 91;
                    stage6.isRelay = true;
                    queue.offer(stage6);
                    StageSetValue stage7 = new StageSetValue(deviceShareMgr, 1);
                    stage7.value = multiAiVal;
                    stage7.raceId = 2561;
                    stage7.raceType = 91;
                    queue.offer(stage7);
                    // Both reload stages carry the same value of -3350. Only the relay wrapper
                    // fields and the constructor argument differ.
                    SimpleStage stage65 = new SimpleStage(deviceShareMgr, 5);
                    stage65.stageName = "MmiStageReloadNvRelay";
                    stage65.value = -3350;
                    stage65.raceId = 3329;
                    stage65.raceType = 93;
                    stage65.relayRaceId = 2569;
                    stage65.relayRaceType = 91;
                    stage65.isRelay = true;
                    queue.offer(stage65);
                    SimpleStage stage66 = new SimpleStage(deviceShareMgr, 4);
                    stage66.stageName = "MmiStageReloadNv";
                    stage66.value = -3350;
                    stage66.raceId = 2569;
                    stage66.raceType = 91;
                    queue.offer(stage66);
                    deviceShareMgr.runQueueLater();
                } else {
                    String msg = "Partner is not found.";
                    cancelFlow(request, msg);
                    logger.d(logTag, "error = doSetMultiAiStatus: " + msg);
                }
                logger.d(logTag, "function = doSetMultiAiStatus-end");
                break;
            }
            case GET_SMART_SWITCH_STATUS: {
                logger.d(logTag, "function = doGetSmartSwitchStatus-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // The stage is named GetGameMode and uses raceId 2305, the same raceId and type as
                // the two GET_ANC_SETTINGS stages. The constructor argument tells them apart.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 4);
                stage1.stageName = "GetGameMode";
                stage1.raceId = 2305;
                stage1.raceType = 91;
                queue.offer(stage1);
                deviceShareMgr.runQueueNow();
                logger.d(logTag, "function = doGetSmartSwitchStatus-end");
                break;
            }
            case SET_SMART_SWITCH_STATUS: {
                logger.d(logTag, "function = doSetSmartSwitchStatus-begin");
                int smartSwitch = (int) request.params.get("SMART_SWITCH_STATUS");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                // Status 1 turns the switch off and 2 turns it on. Any other value changes
                // nothing, and this flow itself sends no reply.
                if (smartSwitch == 1) {
                    deviceShareMgr.setSmartSwitch(false);
                } else if (smartSwitch == 2) {
                    deviceShareMgr.setSmartSwitch(true);
                }
                logger.d(logTag, "function = doSetSmartSwitchStatus-end");
                break;
            }
            case GET_GESTURE_STATUS: {
                logger.d(logTag, "function = doGetGestureStatus-begin");
                // storedGestures is emptied before the query is queued. Until the replies come
                // back, the merge in SET_GESTURE_STATUS and the filter in RESET_GESTURE_STATUS see
                // an empty list.
                GestureStore.storedGestures.clear();
                logger.d(logTag, "variable = mIsPartnerExisting: " + isPartnerExisting);
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;

                // The local read always goes first. The relayed read of the same command on the
                // partner is added only when the partner flag is set.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 5);
                stage1.stageName = "MmiStageGetKeyActionFromRam";
                stage1.raceId = 2571;
                stage1.raceType = 93;
                queue.offer(stage1);

                if (isPartnerExisting) {
                    MmiStage stage2 = new StageBasic(deviceShareMgr, 6);
                    stage2.stageName = "MmiStageGetKeyActionFromRamRelay";
                    stage2.raceId = 3329;
                    stage2.raceType = 93;
                    stage2.relayRaceId = 2571;
                    stage2.relayRaceType = 93;
                    stage2.isRelay = true;
                    queue.offer(stage2);
                }
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetGestureStatus-end");
                break;
            }
            case SET_GESTURE_STATUS: {
                logger.d(logTag, "function = doSetGestureStatus-begin");

                // The list must hold LorvevelGestureSettings. pendingGestures is replaced with a
                // converted copy before the partner check, so it keeps the requested gestures even
                // when the flow is then cancelled.
                List gestures = (List) request.params.get("GESTURELIST");
                ArrayList newGestures = null;

                logger.d(logTag, "variable = From API: gesture info: " + gestureListToString(toInternalGestures(gestures)));
                logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureStore.storedGestures));
                GestureStore.pendingGestures = toInternalGestures(gestures);

                // Without a partner, gesture ids of one parity count as the partner's. If the
                // agent is right, any odd id cancels the flow; otherwise any even id does. For
                // example, ids {2, 4} pass when the agent is right, but {2, 3} are cancelled.
                if (!isPartnerExisting) {
                    if (isAgentRight) {
                        boolean found = false;
                        for (int i = 0; i < GestureStore.pendingGestures.size(); i++) {
                            if (((GestureInfo) GestureStore.pendingGestures.get(i)).gestureId % 2 == 1) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            logger.d(logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                            String msg = "SetGestureInfo to partner; but partner does not exist.";
                            cancelFlow(request, msg);
                            break;
                        }
                    } else {
                        boolean found = false;
                        for (int i = 0; i < GestureStore.pendingGestures.size(); i++) {
                            if (((GestureInfo) GestureStore.pendingGestures.get(i)).gestureId % 2 == 0) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            logger.d(logTag, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                            String msg = "SetGestureInfo to partner; but partner does not exist.";
                            cancelFlow(request, msg);
                            break;
                        }
                    }
                }

                // keep the stored gestures that the request does not override
                for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                    boolean isSame = false;
                    for (int j = 0; j < gestures.size(); j++) {
                        if (((LorvevelGestureSettings) gestures.get(j)).getGestureId()
                                == ((GestureInfo) GestureStore.storedGestures.get(i)).gestureId) {
                            isSame = true;
                            break;
                        }
                    }
                    // Request entries come first, followed by stored entries whose ids the request
                    // does not mention. For example, stored [(1,a),(2,b)] with request [(2,c)]
                    // gives [(2,c),(1,a)].
                    if (!isSame) {
                        GestureInfo gesture = (GestureInfo) GestureStore.storedGestures.get(i);
                        GestureStore.pendingGestures.add(gesture);
                    }
                }

                // This is the same list object as pendingGestures, not a copy.
                newGestures = GestureStore.pendingGestures;
                logger.d(logTag, "state = To set after Combined: gesture info: " + gestureListToString(newGestures));
                logger.d(logTag, "variable = mIsPartnerExisting: " + isPartnerExisting);
                // The partner flag is passed on to the manager. This flow itself queues no stage
                // and calls no run method.
                mmiManager.notifyPartnerState(isPartnerExisting);

                logger.d(logTag, "function = doSetGestureStatus-end");
                break;
            }

            case RESET_GESTURE_STATUS: {
                logger.d(logTag, "function = doResetGestureStatus-begin");
                // 0xFF (255) clears pendingGestures. Otherwise the id selects a parity to reset.
                // Without a partner, 253 is cancelled when the agent is right and 254 is cancelled
                // when it is not.
                int resetGestureID = (int) request.params.get("RESET_GESTURE");

                if (resetGestureID == 0xFF) {
                    GestureStore.pendingGestures.clear();
                } else {
                    logger.d(logTag, "variable = mIsAgentRight: " + isAgentRight);
                    if ((!isPartnerExisting && isAgentRight && resetGestureID == 253)
                            || (!isPartnerExisting && !isAgentRight && resetGestureID == 254)) {
                        logger.d(logTag, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                        String msg = "ResetGestureInfo to partner; but partner does not exist.";
                        cancelFlow(request, msg);
                        break;
                    }
                    // 254 resets even ids. Every other id, including 253, resets odd ids.
                    int gestureIdModulo = resetGestureID == 254 ? 0 : 1;
                    logger.d(logTag, "variable = Reset gesture ID: " + resetGestureID);
                    logger.d(logTag, "variable = Got Before: gesture info: " + gestureListToString(GestureStore.storedGestures));

                    ArrayList<GestureInfo> newGestureInfos = new ArrayList<GestureInfo>();
                    // Stored gestures of the other parity are kept. For example, stored ids 1, 2,
                    // 3, 4 with reset 254 leave [1, 3].
                    for (int i = 0; i < GestureStore.storedGestures.size(); i++) {
                        if (((GestureInfo) GestureStore.storedGestures.get(i)).gestureId % 2 != gestureIdModulo) {
                            newGestureInfos.add((GestureInfo) GestureStore.storedGestures.get(i));
                        }
                    }
                    GestureStore.pendingGestures = newGestureInfos;
                }

                ArrayList newGestures = GestureStore.pendingGestures;
                logger.d(logTag, "variable = To set after Combined: gesture info: " + gestureListToString(newGestures));
                logger.d(logTag, "variable = mIsPartnerExisting: " + isPartnerExisting);
                mmiManager.notifyPartnerState(isPartnerExisting);

                logger.d(logTag, "function = doResetGestureStatus-end");
                break;
            }
            case GET_AUTO_PLAY_PAUSE_STATUS: {
                logger.d(logTag, "function = doGetAutoPlayPauseStatus-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // Unlike the set flow below, this read does not set checkResponse.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 16);

                stage1.stageName = "MmiStage_IR_GetOnOff";
                stage1.raceId = 11281; //0x2C11
                stage1.raceType = 91;
                queue.offer(stage1);

                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetAutoPlayPauseStatus-end");
                break;
            }

            case SET_AUTO_PLAY_PAUSE_STATUS: {
                logger.d(logTag, "function = doSetAutoPlayPauseStatus-begin");

                // The param must be a Boolean. true is sent as 1 and false as 0, with response
                // checking on.
                boolean enableOrNot = (boolean) request.params.get("AUTO_PAUSE_ONOFF");

                int enableInt = enableOrNot? 1 : 0;

                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                StageSetValue stage2 = new StageSetValue(deviceShareMgr, 5);

                stage2.stageName = "MmiStage_IR_SetOnOff";
                stage2.value = (byte) enableInt;
                stage2.raceId = 11280; //0x2C10
                stage2.raceType = 91;
                stage2.checkResponse = true;

                queue.offer(stage2);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doSetAutoPlayPauseStatus-end");
                break;
            }

            case GET_ENVIRONMENT_DETECTION_INFO: {
                logger.d(logTag, "function = doGetEnvironmentDetectionInfo-begin");
                // First the detection status is requested. Then an info stage with parameter 3 and
                // commandId 3608 is offered to the AncManager's own queue, which is polled at once
                // instead of going through mmiManager.
                this.environmentDetectionManager.requestEnvDetectionStatus();
                ConcurrentLinkedQueue queue = environmentDetectionManager.stageQueue;
                AncStageGetInfo stage1 = new AncStageGetInfo(environmentDetectionManager, 0);
                stage1.parameter = 3;
                stage1.stageName = "AncStageGetEnvironmentDetectionInfo1562";
                stage1.commandId = 3608;
                stage1.packetType = 91;
                queue.offer(stage1);
                this.environmentDetectionManager.pollStageQueue();
                logger.d(logTag, "function = doGetEnvironmentDetectionInfo-end");
                break;
            }
            case GET_ENVIRONMENT_DETECTION_STATUS: {
                logger.d(logTag, "function = doGetEnvironmentDetectionStatus-begin");
                // Only the status request is made; no stage is queued.
                this.environmentDetectionManager.requestEnvDetectionStatus();
                logger.d(logTag, "function = doGetEnvironmentDetectionStatus-end");
                break;
            }
            case SET_ENVIRONMENT_DETECTION_STATUS: {
                logger.d(logTag, "function = doSetEnvironmentDetectionStatus-begin");
                int status = (int) request.params.get("KEY_ENVIRONMENT_DETECTION_STATUS");
                // 0 disables and 1 enables detection. Any other value is ignored and no reply is
                // sent from here.
                if (status == 0) {
                    this.environmentDetectionManager.setEnvDetectionStatus(false);
                } else if (status == 1) {
                    this.environmentDetectionManager.setEnvDetectionStatus(true);
                }
                logger.d(logTag, "function = doSetEnvironmentDetectionStatus-end");
                break;
            }
            case GET_ANC_SETTINGS: {
                logger.d(logTag, "function = doGetAncSettings-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // Two reads with the same raceId 2305 and type 91 but different constructor
                // arguments (1 and 9). Each is offered and run immediately, one after the other.
                MmiStage stage6 = new StageBasic(deviceShareMgr, 1);
                stage6.raceId = 2305;
                stage6.raceType = 91;
                queue.offer(stage6);
                deviceShareMgr.runQueueNow();
                DeviceShareMgr deviceShareMgr2 = this.mmiManager;
                ConcurrentLinkedQueue queue2 = deviceShareMgr2.queue;
                MmiStage stage7 = new StageBasic(deviceShareMgr2, 9);
                stage7.raceId = 2305;
                stage7.raceType = 91;
                queue2.offer(stage7);
                deviceShareMgr2.runQueueNow();
                logger.d(logTag, "function = doGetAncSettings-end");
                break;
            }
            case SET_ANC_SETTINGS: {
                logger.d(logTag, "function = doSetAncSettings-begin");
                // filter
                int uiAncPassThroughFilter = (int) request.params.get("ANC_PASSTHRU_FILTER");
                // gain
                double filterGain = (double) request.params.get("ANC_PASSTHRU_GAIN");
                // save or not
                boolean saveOrNot = (boolean) request.params.get("ANC_SAVE_OR_NOT");
                // All four params must be present with exactly these boxed types: Integer, Double,
                // Boolean and Integer. setAncSetting builds them in that shape.
                int ancMode = (int) request.params.get("ANC_FILTER_MODE");

                // saveOrNot and mode are stored before the filter ordinal is looked up. An ordinal
                // outside UI_ANC_FILTER.values() throws ArrayIndexOutOfBoundsException after these
                // two writes but before anything is queued.
                ancSettings.setSaveOrNot(saveOrNot);
                ancSettings.setAncMode(ancMode);

                int ancValue = 0;
                double ancGain = ancSettings.getAncGain();
                double passthruGain = ancSettings.getPassthruGain();

                UI_ANC_FILTER uiAncFilter = UI_ANC_FILTER.values()[uiAncPassThroughFilter];
                // ANC1 to ANC4 map to 1 to 4 and take the gain as the ANC gain. PassThrough1 to 3
                // map to 9 to 11 and take it as the passthrough gain. OFF maps to 0. For example,
                // ANC2 with gain 1.25 gives ancValue 2, ancGain 1.25, and leaves passthruGain as
                // it was.
                switch (uiAncFilter) {
                    case ANC1: {
                        ancValue = 1;
                        ancGain = filterGain;
                        break;
                    }
                    case ANC2: {
                        ancValue = 2;
                        ancGain = filterGain;
                        break;
                    }
                    case ANC3: {
                        ancValue = 3;
                        ancGain = filterGain;
                        break;
                    }
                    case ANC4: {
                        ancValue = 4;
                        ancGain = filterGain;
                        break;
                    }
                    case PassThrough1: {
                        ancValue = 9;
                        passthruGain = filterGain;
                        break;
                    }
                    case PassThrough2: {
                        ancValue = 10;
                        passthruGain = filterGain;
                        break;
                    }
                    case PassThrough3: {
                        ancValue = 11;
                        passthruGain = filterGain;
                        break;
                    }
                    case OFF: {
                        ancValue = 0;
                        break;
                    }
                }


                // Both gains are written back, so the one not chosen keeps its earlier value.
                // setGain and setFilter record the raw request values.
                ancSettings.setAncGain(ancGain);
                ancSettings.setPassthruGain(passthruGain);


                ancSettings.setAncPassthruFilter(ancValue);


                ancSettings.setGain(filterGain);
                ancSettings.setFilter(uiAncPassThroughFilter);

                // The OFF path sends a single stage with raceId 3590, runs it immediately and sets
                // the gain to 0. The break skips the NV save even when saveOrNot is true.
                if (ancValue == 0) {

                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    MmiStage stage1 = new StageBasic(deviceShareMgr, 0);

                    stage1.raceId = 3590;
                    stage1.raceType = 91;
                    queue.offer(stage1);
                    deviceShareMgr.runQueueNow();

                    mmiManager.setGainValue((short) 0);

                    break;
                }

                // StageReadAncNv is queued ahead of the filter and gain commands, and only when the
                // setting is to be saved. Its payload is the same 57824 used by the NV write
                // stages below.
                if (saveOrNot) {
                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    StageReadAncNv stage8 = new StageReadAncNv(deviceShareMgr);

                    stage8.nvKey = 57824; // 0xE1E0
                    FotaRole role = FotaRole.AGENT;

                    queue.offer(stage8);

                    deviceShareMgr.runQueueLater();
                }

                // Passthrough filters always send mode byte 4. ANC filters send the requested mode
                // truncated to a byte.
                switch (ancValue) {
                    case 9:
                    case 10:
                    case 11: {
                        mmiManager.setAncFilter((byte) ancValue, (byte) 4);
                        break;
                    }
                    default: {
                        mmiManager.setAncFilter((byte) ancValue, (byte) ancMode);
                        break;
                    }
                }

                // Gain is scaled by 100 and truncated toward zero; for example, 1.257 gives 125
                // and -0.5 gives -50. A product beyond the short range wraps: 400.0 gives 40000,
                // which becomes -25536.
                short filterGainShort = (short) (filterGain * 100);
                mmiManager.setGainValue(filterGainShort);

                // save to NV
                if (saveOrNot) {
                    logger.d(logTag, "function = saveAncSettingToNv");
                    // The NV record is 12 bytes. Byte 0 is the on flag and byte 1 the filter
                    // value. Bytes 4 and 5 hold the ANC gain times 100, bytes 6 and 7 the
                    // passthrough gain times 100, and bytes 8 to 11 the mode. Each group keeps
                    // ByteUtil's byte order, and bytes 2 and 3 stay zero.
                    byte[] array = new byte[12];
                    int filter = ancSettings.getAncPassthruFilter();
                    double gain = ancSettings.getAncGain();
                    double gain_t = ancSettings.getPassthruGain();
                    int mode = ancSettings.getAncMode();

                    // This path is only reached when ancValue is non-zero, so byte 0 is always 1
                    // here.
                    if (filter != 0) {
                        array[0] = 1;
                    } else {
                        array[0] = 0;
                    }
                    array[1] = ((byte) filter);
                    // Both gains are read back from ancSettings, so the gain not chosen in this
                    // request is saved with its earlier value.
                    byte[] tempA = ByteUtil.toShortBytes((short) (gain * 100));
                    array[5] = tempA[1];
                    array[4] = tempA[0];
                    byte[] tempB = ByteUtil.toShortBytes((short) (gain_t * 100));
                    array[7] = tempB[1];
                    array[6] = tempB[0];
                    byte[] tempC = ByteUtil.toIntBytes(mode);
                    array[11] = tempC[3];
                    array[10] = tempC[2];
                    array[9] = tempC[1];
                    array[8] = tempC[0];

                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    boolean isPartnerExisting = this.isPartnerExisting;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    short nvkeyLength = (short) 12;

                    // A length stage carrying 12 comes before the NV write. The write checks the
                    // response and allows up to 3 retries, and both use nvKey 57824.
                    SimpleStage stage13 = new SimpleStage(deviceShareMgr, 6);
                    stage13.raceId = 2563;
                    stage13.raceType = 91;
                    stage13.value = nvkeyLength;
                    stage13.checkResponse = true;
                    queue.offer(stage13);

                    MmiStageWriteNv stage14 = new MmiStageWriteNv(deviceShareMgr, 0);
                    stage14.raceId = 2561;
                    stage14.raceType = 91;
                    stage14.nvKey = 57824;
                    stage14.data = array;
                    stage14.checkResponse = true;
                    stage14.maxRetry = 3;
                    queue.offer(stage14);

                    // With a partner, a default StageBasic is queued first. It is followed by the
                    // same length and write pair wrapped as relays with raceId 3329 and type 93.
                    if (isPartnerExisting) {
                        MmiStage stage15 = new StageBasic(deviceShareMgr);
                        queue.offer(stage15);
                        SimpleStage stage16 = new SimpleStage(deviceShareMgr, 7);
                        stage16.raceId = 3329;
                        stage16.raceType = 93;
                        stage16.relayRaceId = 2563;
                        stage16.relayRaceType = 91;
                        stage16.value = nvkeyLength;
                        stage16.checkResponse = true;
                        stage16.isRelay = true;
                        queue.offer(stage16);

                        MmiStageWriteNv stage17 = new MmiStageWriteNv(deviceShareMgr, 2);
                        stage17.raceId = 3329;
                        stage17.raceType = 93;
                        stage17.relayRaceId = 2561;
                        stage17.relayRaceType = 91;
                        stage17.isRelay = true;
                        stage17.nvKey = 57824;
                        stage17.data = array;
                        stage17.checkResponse = true;
                        stage17.maxRetry = 3;
                        queue.offer(stage17);
                    }
                }

                logger.d(logTag, "function = doSetAncSettings-end");
                break;
            }
            case GET_TOUCH_STATUS: {
                logger.d(logTag, "function = doGetTouchStatus-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // The touch read uses raceId 2560, which the multi-AI read also uses, and sets
                // checkResponse.
                MmiStage stage1 = new StageBasic(deviceShareMgr, 15);
                stage1.stageName = "MmiStage_GetTouchOnOff";
                stage1.raceId = 2560;
                stage1.raceType = 91;
                stage1.checkResponse = true;
                queue.offer(stage1);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetTouchStatus-end");
                break;
            }
            case SET_TOUCH_STATUS: {
                logger.d(logTag, "doSetTouchStatus-begin");
                int status = (int) request.params.get("TOUCH_STATUS");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                // 0 turns touch off and 1 turns it on. Any other value changes nothing, and this
                // flow sends no reply itself.
                if (status == 0) {
                    deviceShareMgr.setTouch(false);
                } else if (status == 1) {
                    deviceShareMgr.setTouch(true);
                }
                logger.d(logTag, "doSetTouchStatus-end");
                break;
            }
            case GET_SEALING_STATUS: {
                logger.d(logTag, "function = doGetSealingStatus-begin");
                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                // The stage carries a 10000 duration, a 2-byte zeroed payload and a count of 1.
                PowerStage stage20 = new PowerStage(deviceShareMgr);
                stage20.duration = 10000;
                stage20.data = new byte[2];
                stage20.raceId = 3603;
                stage20.raceType = 93;
                stage20.count = 1;
                queue.offer(stage20);
                deviceShareMgr.runQueueLater();
                logger.d(logTag, "function = doGetSealingStatus-end");
                break;
            }
            case SEND_CUSTOM_CMD: {
                // Both params come from sendCustomCommand. RESP_CUSTOM_TYPE must unbox as a Byte,
                // or this cast throws ClassCastException.
                byte[] sendData = (byte[]) request.params.get("SEND_CUSTOM_CMD");
                byte respType = (byte) request.params.get("RESP_CUSTOM_TYPE");

                DeviceShareMgr deviceShareMgr = this.mmiManager;
                ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                CustomCommandStage stage = new CustomCommandStage(deviceShareMgr);

                // The raceId is built from bytes 5 and 4, in the argument order ByteUtil.toShort
                // takes. The packet type comes from byte 1.
                stage.raceId = ByteUtil.toShort(sendData[5], sendData[4]);
                stage.packetType = sendData[1];
                // The response type from LorvevelCmdSettings is used as the target module.
                stage.raceType = respType;
                // The payload is everything from offset 6 on, so a 6-byte command sends an empty
                // payload. A command shorter than 6 bytes throws ArrayIndexOutOfBoundsException
                // before anything is queued.
                byte[] customData = new byte[sendData.length - 6];
                System.arraycopy(sendData, 6, customData, 0, customData.length);
                stage.payload = customData;
                queue.offer(stage);
                deviceShareMgr.runQueueLater();
                break;
            }
            case GET_RUNNING_OTA_INFO: {
                logger.d(logTag, "function = doGetRunningOTAInfo-begin");
                String msg;
                // Earbuds without a partner are cancelled. Any other device type is answered at
                // once with the flow manager's current FOTA status, without sending a stage.
                if (flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting) {
                    msg = "Partner is not found.";
                    cancelFlow(request, msg);
                    logger.d(logTag, "error = doGetRunningOTAInfo: " + msg);
                } else {
                    LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();
                    lorvevelOTAInfo.setFotaStatus(flowManager.fotaStatus);
                    LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);
                    deliverResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelOTAInfoMsg);
                }
                logger.d(logTag, "function = doGetRunningOTAInfo-end");
                break;
            }
            case SET_DEVICE_NAME: {
                logger.d(logTag, "function = setDeviceName-begin");
                // The same earbuds-without-partner guard as GET_RUNNING_OTA_INFO applies, so a
                // lone earbud cannot be renamed.
                if (!(flowManager.deviceType == DeviceType.EARBUDS && !isPartnerExisting)) {
                    String deviceName = (String) request.params.get("DEVICE_NAME");
                    DeviceShareMgr deviceShareMgr = this.mmiManager;
                    boolean isPartnerExisting = this.isPartnerExisting;
                    ConcurrentLinkedQueue queue = deviceShareMgr.queue;
                    try {
                        DeviceNameStage stage4 = new DeviceNameStage(deviceShareMgr);
                        // The limit is 30 bytes of UTF-8, not 30 characters. For example, ten
                        // 3-byte characters (30 bytes) pass, but eleven (33 bytes) throw before
                        // the stage is offered.
                        byte[] name = deviceName.getBytes(StandardCharsets.UTF_8);
                        stage4.nameBytes = name;
                        if (name == null || name.length > 30) {
                            throw new Exception("invalid device name");
                        }
                        stage4.raceId = 2561;
                        stage4.raceType = 91;
                        queue.offer(stage4);
                        if (isPartnerExisting) {
                            DeviceNameRelayStage stage5 = new DeviceNameRelayStage(deviceShareMgr);
                            byte[] relayName = deviceName.getBytes(StandardCharsets.UTF_8);
                            stage5.nameBytes = relayName;
                            if (relayName == null || relayName.length > 30) {
                                throw new Exception("invalid device name");
                            }
                            stage5.raceId = 3329;
                            stage5.raceType = 93;
                            stage5.relayRaceId = 2561;
                            stage5.relayRaceType = 91;
                            stage5.isRelay = true;
                            queue.offer(stage5);
                        }
                        deviceShareMgr.runQueueLater();
                    } catch (Exception ex) {
                        new Thread(new FotaRetryTask(deviceShareMgr, 17)).start();
                    }
                } else {
                    String msg = "Partner is not found.";
                    cancelFlow(request, msg);
                    logger.e(logTag, "error = setDeviceName: " + msg);
                }
                logger.d(logTag, "function = setDeviceName-end");
                break;
            }
            default:
                result = false;
        }
        return result;
    }

    /**
     * The single exit for every flow result, used by cancelFlow, failFlow and the immediate
     * replies in execFlow. It hands the running request, status and message to a ControlTask on a
     * new thread, then asks the flow manager for the next flow.
     */
    public void deliverResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        String CLASS_FUNCTION = "function = ";
        LorvevelSdkManager flowObjs = this.flowManager;
        // Handed on from the SDK's thread: an answer comes on the packet thread, which holds the
        // share queue's monitor, and a flow being started holds the flow lock while it queues stages.
        if (!flowObjs.handler.getLooper().isCurrentThread()) {
            flowObjs.handler.post(() -> deliverResult(lorvevelStatusCode, lorvevelBaseMsg));
            return;
        }
        LorvevelLogger logger = this.logger;
        String logTag = this.logTag;
        logger.d(logTag, LogUtil.buildLogMessage(logger, logTag, CLASS_FUNCTION + "updateResult", "result = ") + new Gson().toJson(lorvevelBaseMsg));

        try {
            // An untimed try comes first, then a wait of up to 3000 ms. If the lock is not
            // obtained or the running request is null, the result is dropped, but runNextFlow
            // still runs.
            if (flowObjs.flowLock.tryLock()
                    || flowObjs.flowLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                FlowRequest request = flowObjs.runningFlow;
                if (request != null) {
                    // The result goes to a ControlTask on its own thread, so the listener is not
                    // called on the handler thread.
                    ControlTask controlTask = new ControlTask(this, request, lorvevelStatusCode, lorvevelBaseMsg, 1);
                    new Thread(controlTask).start();
                }
            }
        } catch (Exception ex) {
            logger.e(ex);
        } finally {
            // Only a lock that was taken is released; a timed-out wait goes on to runNextFlow.
            if (flowObjs.flowLock.isHeldByCurrentThread()) {
                flowObjs.flowLock.unlock();
            }
        }
        // This runs after every outcome, including a timeout or an interrupted wait that was only
        // logged, so the flow queue keeps moving.
        flowObjs.runNextFlow();
    }

    @Override
    public AncCallbacks getLorvevelMmiMgr() {
        return this.mmiManager;
    }

    /**
     * Maps error codes 1 to 4 to fixed hints; any other code gives "unknown error".
     */
    public static String getFlowErrorText(AB1562DeviceControl control, byte errorCode) {
        String errorText;
        switch (errorCode) {
            case 1: {
                errorText = "Please turn on ANC.";
                break;
            }
            case 2: {
                errorText = "Please check partner status.";
                break;
            }
            case 3: {
                errorText = "Please check feature enable status.";
                break;
            }
            case 4: {
                errorText = "Please turn off PassThrough.";
                break;
            }
            default: {
                errorText = "unknown error";
            }
        }
        return errorText;
    }

    /**
     * Handles messages the device pushes without a request. Only the listed message ids are marked
     * as push and dispatched; every other id returns without dispatch. TWS_STATUS also refreshes
     * the partner flag before dispatch.
     */
    public static void updateGlobalResult(AB1562DeviceControl control, LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        control.logger.d(control.logTag, "function = updateGlobalResult");
        switch (lorvevelBaseMsg.getMsgID()) {
            case TWS_STATUS:
                // The content must be a Boolean. A null content throws NullPointerException on
                // unboxing, and any other type throws ClassCastException, before the flag or the
                // flow manager is touched.
                control.isPartnerExisting = (boolean) lorvevelBaseMsg.getMsgContent();
                control.flowManager.setPartnerExisting(control.isPartnerExisting);
                control.logger.d(control.logTag, "variable = mIsPartnerExisting: " + control.isPartnerExisting);
                break;
            case ANC_STATUS:
                break;
            case BATTERY_STATUS:
                break;
            case SHARE_MODE_STATE:
                break;
            case PAIRING_MODE_STATE:
                break;
            case ENVIRONMENT_DETECTION_INFO:
                break;
            case LINK_DEVICE_STATUS:
                break;
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                break;
            default: {
                return;
            }
        }

        control.logger.d(control.logTag, "result = " + new Gson().toJson(lorvevelBaseMsg));
        // The message is flagged as a push before the base class dispatches it.
        lorvevelBaseMsg.setPush(true);
        control.dispatchGlobalResult(lorvevelStatusCode, lorvevelBaseMsg);
    }

    /**
     * Builds one LorvevelGestureSettings per GestureInfo, in the same order, with ids and actions
     * copied unchanged.
     */
    public static ArrayList toSdkGestures(AB1562DeviceControl control, ArrayList list) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            LorvevelGestureSettings lorvevelGestureSettings = new LorvevelGestureSettings(((GestureInfo) list.get(i)).gestureId,
                    ((GestureInfo) list.get(i)).actionId);
            arrayList.add(lorvevelGestureSettings);
        }
        return arrayList;
    }

    /**
     * Reverse of toSdkGestures. A null list throws NullPointerException, and elements that are not
     * LorvevelGestureSettings throw ClassCastException.
     */
    public static ArrayList toInternalGestures(List list) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            GestureInfo gestureInfo = new GestureInfo(((LorvevelGestureSettings) list.get(i)).getGestureId(),
                    ((LorvevelGestureSettings) list.get(i)).getActionId());
            arrayList.add(gestureInfo);
        }
        return arrayList;
    }

    /**
     * The inverse of the SET_ANC_SETTINGS mapping: 0, 1 to 4 and 9 to 11 each give their enum
     * ordinal. Any other stored value returns 0.
     */
    public static int getAncFilterOrdinal(AB1562DeviceControl control) {
        switch (control.ancSettings.getAncPassthruFilter()) {
            case 0: {
                return UI_ANC_FILTER.OFF.ordinal();
            }
            case 9: {
                return UI_ANC_FILTER.PassThrough1.ordinal();
            }
            case 10: {
                return UI_ANC_FILTER.PassThrough2.ordinal();
            }
            case 11: {
                return UI_ANC_FILTER.PassThrough3.ordinal();
            }
            case 1: {
                return UI_ANC_FILTER.ANC1.ordinal();
            }
            case 2: {
                return UI_ANC_FILTER.ANC2.ordinal();
            }
            case 3: {
                return UI_ANC_FILTER.ANC3.ordinal();
            }
            case 4: {
                return UI_ANC_FILTER.ANC4.ordinal();
            }
        }
        return 0;
    }

    /**
     * The text is prefixed with "CANCEL: " and tagged with the request's message id. It goes
     * through deliverResult, so it completes the running flow.
     */
    public void cancelFlow(FlowRequest request, String response) {
        response = "CANCEL: " + response;
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent(response);
        deliverResult(LorvevelStatusCode.STATUS_CANCEL, lorvevelBaseMsg);
    }

    /**
     * Same as cancelFlow, but with a "FAIL: " prefix and STATUS_FAIL.
     */
    public void failFlow(FlowRequest request, String response) {
        response = "FAIL: " + response;
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(request.messageId);
        lorvevelBaseMsg.setMsgContent(response);
        deliverResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
    }

    /**
     * Null and empty lists both return the text "null". Otherwise the header is followed by one
     * angle-bracketed id and action pair per gesture, built with the LogUtil helpers.
     */
    public static String gestureListToString(ArrayList list) {
        if (list == null || list.size() == 0) {
            return "null";
        }
        String gestures = "<GestureID,ActionID> ";
        for (GestureInfo gesture : (ArrayList<GestureInfo>) list) {
            gestures = LogUtil.finishWithInt(
                    LogUtil.startBuilder(gestures, "<").append(gesture.gestureId).append(","),
                    gesture.actionId, "> ");
        }
        return gestures;
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not Support");
    }

    @Override
    public void getDynamicLRGestureStatus(int index, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void setDynamicLRGestureStatus(List gestures, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        byte[] data = cmdSettings.getCommand();
        HashMap params = new HashMap();
        params.put("SEND_CUSTOM_CMD", data);
        params.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        // Every flow built here reaches execFlow only when the flow manager runs it; addFlow
        // itself sends nothing to the device.
        FlowRequest request = new FlowRequest(FlowType.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getSidetoneState(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void setAutoPowerOffStatus(int value, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "function = ";
        String logTag = this.logTag;
        logger.d(logTag, CLASS_FUNCTION + "getEnvironmentDetectionInfo");
        // No params are needed; execFlow queues its stage on the AncManager instead of mmiManager.
        FlowRequest request = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "function = ";
        String logTag = this.logTag;
        logger.d(logTag, CLASS_FUNCTION + "getEnvironmentDetectionStatus");
        FlowRequest request = new FlowRequest(FlowType.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "function = ";
        String logTag = this.logTag;
        logger.d(logTag, CLASS_FUNCTION + "setEnvironmentDetectionStatus");
        HashMap params = new HashMap();
        // The status is boxed as an Integer, which matches the int cast in execFlow. Only 0 and 1
        // have an effect.
        params.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);
        FlowRequest request = new FlowRequest(FlowType.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void suspendDsp(boolean para, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void resumeDsp(boolean para, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean para, short itemId, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void setAdvancedPassthroughStatus(int value, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getSealingStatus(LorvevelDeviceListener listener) {
        // The reply for this flow is tagged SEALING_STATUS; its stage is a PowerStage rather than
        // a StageBasic.
        FlowRequest request = new FlowRequest(FlowType.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getWindInfo(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getLinkHistory(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setDeviceLink(byte[] deviceAddr, int actionId, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        params.put("DEVICE_OPERATION_ADDRESS", deviceAddr);
        params.put("DEVICE_OPERATION_ACTION", actionId);
        FlowRequest request = new FlowRequest(FlowType.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo ecInfo, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setAncPtInEarDetection(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAudioFeatureCapability(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setFullAdaptiveAncStatus(int i, LorvevelFullAdaptiveAncInfo lorvevelFullAdaptiveAncInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setAdaptiveEqDetectionStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setAdaptiveEqSuspendedUpdateStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setAdaptiveEqOutOfEarDetectionStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setRenmeZoBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getRenmeZoBisState(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setConversationDenoisingEqMode(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setConversationDenoisingSwitchOn(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatSwitchStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setGroupChatSwitchStatus(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatListInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getGroupChatContextInfo(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setGroupChatInfoActiveSwitchStatus(int i, int i1, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void checkGroupChatCapability(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");

    }

    @Override
    public void addGroupChatInfo(int i, int i1, LorvevelGroupChatContextInfo lorvevelGroupChatContextInfo, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void deleteGroupChatInfo(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getConversationDenoisingSetting(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void setConversationDenoisingPtGainLevel(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void stopRenmeZoBis(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void scanRenmeZoBroadcastSource(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void selectRenmeZoBroadcastSource(LorvevelRenmeZoBroadcastSource lorvevelRenmeZoBroadcastSource, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void playRenmeZoBisSubGroup(LorvevelRenmeZoSubGroup lorvevelRenmeZoSubGroup, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    /**
     * This overload, like the one taking a sub-group object, only logs.
     */
    @Override
    public void playRenmeZoBisSubGroup(int i, LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void resetRenmeZoBis(LorvevelDeviceListener lorvevelDeviceListener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getAncSetting(LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getAncSetting-begin");
        FlowRequest request = new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        flowManager.addFlow(request);
        logger.d(logTag, "function = getAncSetting-end");
    }

    @Override
    public void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        logger.d(logTag, "function = getAutoPlayPauseStatus");
        FlowRequest request = new FlowRequest(FlowType.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getDeviceInfo(LorvevelDeviceListener listener) {
        // Running this flow also sets roles and MACs on both LorvevelDevice objects, based on the
        // partner flag at that moment.
        FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not Support");
    }

    @Override
    public void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getFindMyBuds(LorvevelDeviceListener listener) {
        // Answered without a device query, using the channel and behavior fields held in this
        // object.
        FlowRequest request = new FlowRequest(FlowType.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getFullAdaptiveAncPerformance(int i, LorvevelDeviceListener listener) {
        String logTag = this.logTag;
        logger.e(logTag, "Not Support");
    }

    @Override
    public void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        // The id is stored under "GESTURE", but the GET_GESTURE_STATUS case reads no params and
        // queries every gesture the device returns.
        HashMap params = new HashMap();
        params.put("GESTURE", gestureId);
        FlowRequest request = new FlowRequest(FlowType.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getMultiAIStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getPairingModeState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getSealingStatusWithMusic(String music, LorvevelDeviceListener listener) {
        String CLASS_FUNCTION = "error = ";
        String logTag = this.logTag;
        logger.e(logTag, CLASS_FUNCTION + "Not support");
    }

    @Override
    public void getShareModeState(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getTouchStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowRequest request = new FlowRequest(FlowType.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // Use 255 to clear all pending gestures, 254 for even ids and 253 (or any other id) for
        // odd ids, as decided in RESET_GESTURE_STATUS.
        params.put("RESET_GESTURE", gestureId);
        FlowRequest request = new FlowRequest(FlowType.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setAncSetting-begin");
        HashMap params = new HashMap();
        // The params must box to Integer, Double, Boolean and Integer to match the casts in
        // SET_ANC_SETTINGS. The filter is an index into UI_ANC_FILTER.values().
        params.put("ANC_PASSTHRU_FILTER", settings.getFilter());
        params.put("ANC_PASSTHRU_GAIN", settings.getGain());
        params.put("ANC_SAVE_OR_NOT", saveOrNot);
        params.put("ANC_FILTER_MODE", settings.getAncMode());
        FlowRequest request = new FlowRequest(FlowType.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, params, listener);
        flowManager.addFlow(request);
        logger.d(logTag, "function = setAncSetting-end");
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        logger.d(logTag, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap params = new HashMap();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);
        FlowRequest request = new FlowRequest(FlowType.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setDeviceName(String name, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // The name is validated only when the flow runs: it must be non-null and at most 30 bytes
        // in UTF-8.
        params.put("DEVICE_NAME", name);
        FlowRequest request = new FlowRequest(FlowType.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setFindMyBuds(int channel, int behavior, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // These are raw API values; execFlow translates channel and behavior into the three bytes
        // the find-me stage sends.
        params.put("DEVICE_CHANNEL", channel);
        params.put("BEHAVIOR", behavior);
        FlowRequest request = new FlowRequest(FlowType.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setGestureStatus(List gestures, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // The list must hold LorvevelGestureSettings. It is merged with the stored gestures when
        // the flow runs, not here.
        params.put("GESTURELIST", gestures);
        FlowRequest request = new FlowRequest(FlowType.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setMultiAIStatus(int index, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // Only the low 8 bits of the index reach the device.
        params.put("MULTIAI", index);
        FlowRequest request = new FlowRequest(FlowType.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setPairingModeState(int state, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // Boxed as an Integer to match the int cast. Any non-zero state is sent as 1.
        params.put("PAIRING_MODE_ONOFF", state);
        FlowRequest request = new FlowRequest(FlowType.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setShareMode(byte shareMode, LorvevelDeviceListener listener) {
        LorvevelMessageID messageId = LorvevelMessageID.SHARE_MODE_STATE;
        // query the current state first so the set request can compare against it
        FlowRequest request = new FlowRequest(FlowType.GET_SHARE_MODE_STATE, messageId, null);
        LorvevelSdkManager flowManager = this.flowManager;
        flowManager.addFlow(request);
        HashMap params = new HashMap();
        // The byte is boxed as a Byte, which the byte cast in SET_SHARE_MODE needs; an Integer
        // here would throw ClassCastException there.
        params.put("SHARE_MODE_ONOFF", shareMode);
        flowManager.addFlow(new FlowRequest(FlowType.SET_SHARE_MODE, messageId, params, listener));
    }

    @Override
    public void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // Only 1 (off) and 2 (on) have an effect when the flow runs.
        params.put("SMART_SWITCH_STATUS", status);
        FlowRequest request = new FlowRequest(FlowType.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, params, listener);
        flowManager.addFlow(request);
    }

    @Override
    public void setTouchStatus(int status, LorvevelDeviceListener listener) {
        HashMap params = new HashMap();
        // Only 0 (off) and 1 (on) have an effect when the flow runs.
        params.put("TOUCH_STATUS", status);
        FlowRequest request = new FlowRequest(FlowType.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, params, listener);
        flowManager.addFlow(request);
    }
}

/*
 * Turns one device-control flow request into command requests on a shared task queue, and hands
 * device results to a worker thread. The task's type is fixed at construction and picks the branch
 * in execute. Most branches read typed values from the request's params, copy them into a named
 * BaseRequest, attach a reply callback and enqueue it with enqueueStage, so the reply is handled
 * later by that callback. The gesture-setting branch instead merges two gesture lists held on
 * DeviceControlImpl and drives a fixed series of NV key update and reload calls. onResult takes
 * the session's flow lock, starts a DeviceUpdateTask for the running flow if there is one, and
 * then calls runNextFlow. The queue, the gesture lists, the session and its lock all live on the
 * shared DeviceControlImpl, so flows of different types touch the same state.
 */
package lorvevel.device.control;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import callback.FlowObjectCallback;
import app.renmezo.command.BaseRequest;
import device.command.RequestListener;
import role.FotaRole;
import gesture.GestureInfo;
import logging.LogUtil;
import util.ByteUtil;

/**
 * Serves at once as a BisOperationCallback, ResultListener and RequestListener. Its behaviour in
 * execute and onResult is chosen by type. execute has a branch for most values, but onResult only
 * separates type 18 from all others.
 */
public final class SettingsFlowTask implements BisOperationCallback, ResultListener, RequestListener {

    // Selects which flow this task runs.
    public final int type;

    /**
     * Supplies the logger, log tag, task queue, connection context, session and gesture lists that
     * every branch works with; apart from type, the task keeps no state of its own.
     */
    public final DeviceControlImpl deviceControl;

    /**
     * Types 0 to 17, 19, 21, 23, 24 and 25 have their own branches in execute. Types 18, 20 and
     * 22, and any value with no case label, including negatives, run the dynamic LR status branch.
     */
    public SettingsFlowTask(DeviceControlImpl deviceControlImpl, int type) {
        this.type = type;
        this.deviceControl = deviceControlImpl;
    }

    /**
     * Fixes type at 20, which has no dedicated case in execute and so lands in the dynamic LR
     * status branch; in onResult it takes the default, non-18 path.
     */
    public SettingsFlowTask(DeviceControlImpl deviceControlImpl, FlowRequest deviceRequest) {
        this.type = 20;
        this.deviceControl = deviceControlImpl;
    }

    /**
     * Runs the branch for type against the supplied request. Each branch returns right after
     * enqueueStage, so returning normally means only that a command was queued; the outcome
     * reaches the caller later through the attached callback or, on early cancel, through
     * dispatchResult. Integer params are cast and unboxed, so a null entry throws
     * NullPointerException and a wrongly typed one throws ClassCastException before anything is
     * queued.
     */
    @Override
    public void execute(FlowRequest deviceRequest) {
        BaseRequest ancGlobalState;
        BaseRequest ancGlobalState2;
        BaseRequest ancGlobalState3;
        BaseRequest ancGlobalState4;
        // Read once, so every branch below takes the logger, queue and connection context from
        // this same instance.
        DeviceControlImpl deviceControlImpl = this.deviceControl;
        // Cases are matched by label, not by position, so the shared body for 18, 20, 22 and
        // default sitting between 17 and 19 does not change which branch runs.
        switch (this.type) {
            case 0:
                LorvevelLogger lorvevelLogger = deviceControlImpl.logger;
                String str = deviceControlImpl.logTag;
                lorvevelLogger.d(str, "doSetConversationDenoisingSwitchOnFlow-begin");
                // The parameter block is a fixed five-byte array encoded by ByteUtil, and nothing
                // from deviceRequest goes into this request, so this branch never reads params.
                ancGlobalState = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "DSP_REALTIME_ANC");
                ancGlobalState.params.put("anc_dynamic_param", ByteUtil.encode(new byte[]{0, 10, 1, 11, 2}));
                ancGlobalState.callback = new CommandTask(3, deviceControlImpl, deviceRequest);
                // enqueueStage only queues the stage; the end log that follows is written before
                // the device has replied.
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState);
                lorvevelLogger.d(str, "doSetConversationDenoisingSwitchOnFlow-end");
                return;
            case 1:
                LorvevelLogger lorvevelLogger2 = deviceControlImpl.logger;
                String str2 = deviceControlImpl.logTag;
                lorvevelLogger2.d(str2, "doStopRenmeZoBis-begin");
                // Carries no payload; the command name and the CommandTask are all that set this
                // request apart from the other branches.
                ancGlobalState2 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_STOP_BIS");
                ancGlobalState2.callback = new CommandTask(8, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState2);
                lorvevelLogger2.d(str2, "doStopRenmeZoBis-end");
                return;
            case 2:
                LorvevelLogger lorvevelLogger3 = deviceControlImpl.logger;
                String str3 = deviceControlImpl.logTag;
                lorvevelLogger3.d(str3, "doResetRenmeZoBis-begin");
                // Like the stop branch, this one sends no payload and differs only in command name
                // and the CommandTask code passed in.
                ancGlobalState3 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_BIS_RESET");
                ancGlobalState3.callback = new CommandTask(4, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState3);
                lorvevelLogger3.d(str3, "doResetRenmeZoBis-end");
                return;
            case 3:
                LorvevelLogger lorvevelLogger4 = deviceControlImpl.logger;
                String str4 = deviceControlImpl.logTag;
                lorvevelLogger4.d(str4, "doSetRenmeZoBroadcastCode-begin");
                // Taken as-is from params with no length check in this method; the same array is
                // written to the request's data field and handed to the callback.
                byte[] bArr = (byte[]) deviceRequest.params.get("KEY_BROADCAST_CODE");
                ancGlobalState4 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_SET_BROADCAST_CODE");
                ancGlobalState4.putBytes("data", bArr);
                // The callback receives the very array that was sent, not a copy made here.
                ancGlobalState4.callback = new FlowObjectCallback(deviceControlImpl, deviceRequest, bArr, 6);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState4);
                lorvevelLogger4.d(str4, "doSetRenmeZoBroadcastCode-end");
                return;
            case 4:
                LorvevelLogger lorvevelLogger5 = deviceControlImpl.logger;
                String str5 = deviceControlImpl.logTag;
                lorvevelLogger5.d(str5, "doGetRenmeZoBisState-begin");
                BaseRequest ancGlobalState5 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_GET_BIS_STATE");
                ancGlobalState5.callback = new CommandTask(10, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState5);
                lorvevelLogger5.d(str5, "doGetRenmeZoBisState-end");
                return;
            case 5:
                LorvevelLogger lorvevelLogger6 = deviceControlImpl.logger;
                String str6 = deviceControlImpl.logTag;
                lorvevelLogger6.d(str6, "doScanRenmeZoBroadcastSource-begin");
                // Only the low 8 bits survive the byte cast below: a scan mode of 257 is sent as
                // 1, while the callback still receives 257.
                int intValue = ((Integer) deviceRequest.params.get("KEY_BIS_SCAN_MODE")).intValue();
                BaseRequest ancGlobalState6 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_SCAN_BROADCAST_SOURCE");
                ancGlobalState6.putByte((byte) intValue, "scan_mode");
                ancGlobalState6.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue, 6);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState6);
                lorvevelLogger6.d(str6, "doScanRenmeZoBroadcastSource-end");
                return;
            case 6:
                LorvevelLogger lorvevelLogger7 = deviceControlImpl.logger;
                String str7 = deviceControlImpl.logTag;
                lorvevelLogger7.d(str7, "doSetDynamicLRGestureStatusFlow-begin");
                // Emptied here and reassigned a few steps later, so entries left by an earlier set
                // flow never reach the merge.
                deviceControlImpl.nvKeyList.clear();
                List list = (List) deviceRequest.params.get("KEY_DYNAMIC_LR_GESTURE_LIST");
                // This converted list feeds only the log line; the list stored in nvKeyList is
                // converted again from the same source list.
                List gestureList = deviceControlImpl.toGestureList(list);
                lorvevelLogger7.d(str7, "variable = From API: gesture info: " + deviceControlImpl.formatGestureList(gestureList));
                // pendingFlows is the list that the gesture read branch (type 7) clears before
                // re-reading; this branch logs it as the gestures held before and uses it as the
                // base the API list is laid over.
                ArrayList arrayList = deviceControlImpl.pendingFlows;
                lorvevelLogger7.d(str7, "variable = Got Before: gesture info: " + deviceControlImpl.formatGestureList(arrayList));
                deviceControlImpl.nvKeyList = deviceControlImpl.toGestureList(list);
                // The partner check comes after nvKeyList has been replaced, so a cancelled run
                // still leaves nvKeyList holding the API gestures. The request is then finished
                // with STATUS_CANCEL and no NV key call is made.
                if (!deviceControlImpl.deviceSession.isPartnerExisting) {
                    lorvevelLogger7.d(str7, "error = SetDynamicLRGestureStatus to partner; but partner does not exist.");
                    deviceControlImpl.dispatchResult(deviceRequest, LorvevelStatusCode.STATUS_CANCEL, "CANCEL: " + "SetDynamicLRGestureStatus to partner; but partner does not exist.");
                    return;
                }
                // Keep previously read gestures that the API request does not override.
                for (int i = 0; i < arrayList.size(); i++) {
                    // For each earlier gesture the whole API list is scanned; the inner loop does
                    // not stop at the first match, so the cost is earlier count times API count.
                    Iterator it = list.iterator();
                    boolean found = false;
                    while (it.hasNext()) {
                        // The match is on gesture id only; when the API list has the same id, the
                        // earlier entry is dropped whole, whatever its other fields hold.
                        if (((LorvevelGestureSettings) it.next()).getGestureId() == ((GestureInfo) arrayList.get(i)).gestureId) {
                            found = true;
                        }
                    }
                    // Example: earlier ids {1, 2, 3} and API ids {2} give nvKeyList = API entry 2,
                    // then earlier 1 and 3. API entries come first, and kept earlier entries
                    // follow in their stored order.
                    if (!found) {
                        deviceControlImpl.nvKeyList.add((GestureInfo) arrayList.get(i));
                    }
                }
                lorvevelLogger7.d(str7, "variable = To set after Combined: gesture info: " + deviceControlImpl.formatGestureList(deviceControlImpl.nvKeyList));
                // All eight calls below share deviceRequest, and within each pair the partner call
                // comes before the agent call. They run only when a partner exists.
                deviceControlImpl.updateNvKeyResp(deviceRequest, FotaRole.PARTNER);
                deviceControlImpl.updateNvKeyResp(deviceRequest, FotaRole.AGENT);
                deviceControlImpl.updateNvKey(deviceRequest, FotaRole.PARTNER);
                deviceControlImpl.updateNvKey(deviceRequest, FotaRole.AGENT);
                deviceControlImpl.reloadNvKey(deviceRequest, (short) -3345, FotaRole.PARTNER, false);
                deviceControlImpl.reloadNvKey(deviceRequest, (short) -3345, FotaRole.AGENT, false);
                deviceControlImpl.reloadNvKey(deviceRequest, (short) -3370, FotaRole.PARTNER, false);
                // Only this final call of the series passes true; the three reloads before it pass
                // false.
                deviceControlImpl.reloadNvKey(deviceRequest, (short) -3370, FotaRole.AGENT, true);
                lorvevelLogger7.d(str7, "doSetDynamicLRGestureStatusFlow-end");
                return;
            case 7:
                LorvevelLogger lorvevelLogger8 = deviceControlImpl.logger;
                String str8 = deviceControlImpl.logTag;
                lorvevelLogger8.d(str8, "doGetDynamicLRGestureStatusFlow-begin");
                // Clears the list that the set-gesture branch later treats as the earlier
                // gestures, before the two reads that refill the gesture state are queued.
                deviceControlImpl.pendingFlows.clear();
                DeviceConnector deviceConnector = deviceControlImpl.connectionContext;
                // Two reads of the same command are queued back to back, one per NV key id, each
                // asking for up to 1000 bytes. Each read gets its own CommandTask, with codes 7
                // and 9.
                BaseRequest ancGlobalState7 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceConnector.connectionFactory.context, "READ_NVKEY_RESP_NVID");
                ancGlobalState7.putShort("nvkey_id", (short) -3345);
                ancGlobalState7.putShort("length_of_read_bytes", (short) 1000);
                ancGlobalState7.callback = new CommandTask(7, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState7);
                BaseRequest ancGlobalState8 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceConnector.connectionFactory.context, "READ_NVKEY_RESP_NVID");
                ancGlobalState8.putShort("nvkey_id", (short) -3370);
                ancGlobalState8.putShort("length_of_read_bytes", (short) 1000);
                ancGlobalState8.callback = new CommandTask(9, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState8);
                lorvevelLogger8.d(str8, "doGetDynamicLRGestureStatusFlow-end");
                return;
            case 8:
                LorvevelLogger lorvevelLogger9 = deviceControlImpl.logger;
                String str9 = deviceControlImpl.logTag;
                lorvevelLogger9.d(str9, "doSetAncPtInEarDetectionFlow-begin");
                // Sent as one byte under onoff, so values above 255 wrap: 256 is sent as 0, while
                // the callback receives 256.
                int intValue2 = ((Integer) deviceRequest.params.get("KEY_ANC_PT_IN_EAR_DETECTION_ON_OFF")).intValue();
                BaseRequest ancGlobalState9 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "SET_ANC_PT_IN_EAR_DETECTION");
                ancGlobalState9.putByte((byte) intValue2, "onoff");
                ancGlobalState9.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue2, 2);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState9);
                lorvevelLogger9.d(str9, "doSetAncPtInEarDetectionFlow-end");
                return;
            case 9:
                LorvevelLogger lorvevelLogger10 = deviceControlImpl.logger;
                String str10 = deviceControlImpl.logTag;
                lorvevelLogger10.d(str10, "doSetConversationDenoisingPtGainLevelFlow-begin");
                int intValue3 = ((Integer) deviceRequest.params.get("KEY_CONVERSATION_DENOISING_PT_GAIN")).intValue();
                // Ambient control request whose layout is shared with types 17 and 21. The fixed
                // fields are the same in all three, and only scenario_event (9 here, 12 for type
                // 17, 11 for type 21) and value differ.
                BaseRequest ancGlobalState10 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "DSP_REALTIME_AMBIENT_CTRL");
                ancGlobalState10.putInt(16, "ambient_event");
                ancGlobalState10.putByte((byte) 3, "ambient_type");
                ancGlobalState10.putByte((byte) 0, "scenario_submode");
                ancGlobalState10.putByte((byte) 9, "scenario_event");
                // The gain level goes in as a full int, so unlike the byte fields it is not
                // narrowed.
                ancGlobalState10.putInt(intValue3, "value");
                ancGlobalState10.putShort("param1", (short) 0);
                ancGlobalState10.putByte((byte) 0, "param2");
                // The callback receives the same gain level that was written into the request.
                ancGlobalState10.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue3, 7);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState10);
                lorvevelLogger10.d(str10, "doSetConversationDenoisingPtGainLevelFlow-end");
                return;
            case 10:
                LorvevelLogger lorvevelLogger11 = deviceControlImpl.logger;
                String str11 = deviceControlImpl.logTag;
                lorvevelLogger11.d(str11, "doPlayRenmeZoBisSubGroup-begin");
                // The subgroup object is not checked here: a null entry throws at the index access
                // below, and the index is narrowed to a byte, so an index of 300 is sent as 44.
                LorvevelRenmeZoSubGroup lorvevelRenmeZoSubGroup = (LorvevelRenmeZoSubGroup) deviceRequest.params.get("KEY_BIS_PLAY_SBUGROUP");
                BaseRequest ancGlobalState11 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_PLAY_BIS");
                ancGlobalState11.putByte((byte) lorvevelRenmeZoSubGroup.index, "sub_group_idx");
                ancGlobalState11.callback = new FlowObjectCallback(deviceControlImpl, deviceRequest, lorvevelRenmeZoSubGroup, 5);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState11);
                lorvevelLogger11.d(str11, "doPlayRenmeZoBisSubGroup-end");
                return;
            case 11:
                LorvevelLogger lorvevelLogger12 = deviceControlImpl.logger;
                String str12 = deviceControlImpl.logTag;
                lorvevelLogger12.d(str12, "doSetGroupChatInfoActiveSwitch-begin");
                // Both ints are narrowed to one byte each when written; only the group index is
                // handed to the callback, not the on/off value.
                int intValue4 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_GROUP_INDEX")).intValue();
                int intValue5 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_SET_INFO_ACTIVE_SWITCH_ON_OFF")).intValue();
                BaseRequest ancGlobalState12 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_SET_ACTIVE");
                ancGlobalState12.putByte((byte) intValue4, "group_index");
                ancGlobalState12.putByte((byte) intValue5, "active");
                ancGlobalState12.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue4, 3);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState12);
                lorvevelLogger12.d(str12, "doSetGroupChatInfoActiveSwitch-end");
                return;
            case 12:
                LorvevelLogger lorvevelLogger13 = deviceControlImpl.logger;
                String str13 = deviceControlImpl.logTag;
                lorvevelLogger13.d(str13, "doCheckGroupChatCapability-begin");
                // This timeout is written to the queue shared by all flows, not to this one
                // request, and nothing in this method sets it back.
                deviceControlImpl.ancTaskQueue.rspTimeoutMs = 500;
                // Same command as type 16; the two flows differ in the CommandTask code (0 here, 2
                // there) and in the timeout set just above.
                BaseRequest ancGlobalState13 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_GET_SWITCH");
                ancGlobalState13.callback = new CommandTask(0, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState13);
                lorvevelLogger13.d(str13, "doCheckGroupChatCapability-end");
                return;
            case 13:
                LorvevelLogger lorvevelLogger14 = deviceControlImpl.logger;
                String str14 = deviceControlImpl.logTag;
                lorvevelLogger14.d(str14, "doSetGroupChatSwitchFlow-begin");
                // Narrowed to one byte under enable; the callback receives the unnarrowed int.
                int intValue6 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_SET_SWITCH")).intValue();
                BaseRequest ancGlobalState14 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_SET_SWITCH");
                ancGlobalState14.putByte((byte) intValue6, "enable");
                ancGlobalState14.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue6, 9);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState14);
                lorvevelLogger14.d(str14, "doSetGroupChatSwitchFlow-end");
                return;
            case 14:
                LorvevelLogger lorvevelLogger15 = deviceControlImpl.logger;
                String str15 = deviceControlImpl.logTag;
                lorvevelLogger15.d(str15, "doDeleteGroupChatInfo-begin");
                // The group index is narrowed to one byte for the request, while the callback
                // receives the full int.
                int intValue7 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_DELETE_INFO_GROUP_INDEX")).intValue();
                BaseRequest ancGlobalState15 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_DELETE_GROUP");
                ancGlobalState15.putByte((byte) intValue7, "group_index");
                ancGlobalState15.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue7, 1);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState15);
                lorvevelLogger15.d(str15, "doDeleteGroupChatInfo-end");
                return;
            case 15:
                LorvevelLogger lorvevelLogger16 = deviceControlImpl.logger;
                String str16 = deviceControlImpl.logTag;
                lorvevelLogger16.d(str16, "doGetGroupChatListInfo-begin");
                // need_group_list is fixed at 1 and no params are read, so every call of this
                // branch sends the same request.
                BaseRequest ancGlobalState16 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_CAPABILITY");
                ancGlobalState16.putByte((byte) 1, "need_group_list");
                ancGlobalState16.callback = new CommandTask(6, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState16);
                lorvevelLogger16.d(str16, "doGetGroupChatListInfo-end");
                return;
            case 16:
                LorvevelLogger lorvevelLogger17 = deviceControlImpl.logger;
                String str17 = deviceControlImpl.logTag;
                lorvevelLogger17.d(str17, "doGetGroupChatSwitchFlow-begin");
                BaseRequest ancGlobalState17 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_GET_SWITCH");
                ancGlobalState17.callback = new CommandTask(2, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState17);
                lorvevelLogger17.d(str17, "doGetGroupChatSwitchFlow-end");
                return;
            case 17:
                LorvevelLogger lorvevelLogger18 = deviceControlImpl.logger;
                String str18 = deviceControlImpl.logTag;
                lorvevelLogger18.d(str18, "doSetConversationDenoisingEqModeFlow-begin");
                int intValue8 = ((Integer) deviceRequest.params.get("KEY_CONVERSATION_DENOISING_EQ_MODE")).intValue();
                // Same ambient layout as type 9, with scenario_event 12; the EQ mode is sent as a
                // full int and also handed to the callback.
                BaseRequest ancGlobalState18 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "DSP_REALTIME_AMBIENT_CTRL");
                ancGlobalState18.putInt(16, "ambient_event");
                ancGlobalState18.putByte((byte) 3, "ambient_type");
                ancGlobalState18.putByte((byte) 0, "scenario_submode");
                ancGlobalState18.putByte((byte) 12, "scenario_event");
                ancGlobalState18.putInt(intValue8, "value");
                ancGlobalState18.putShort("param1", (short) 0);
                ancGlobalState18.putByte((byte) 0, "param2");
                ancGlobalState18.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue8, 8);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState18);
                lorvevelLogger18.d(str18, "doSetConversationDenoisingEqModeFlow-end");
                return;
            // Types 18, 20 and 22 and any unlabelled value end up here, including the 20 set by
            // the FlowRequest constructor; the status is sent as one byte under onoff.
            case 18:
            case 20:
            case 22:
            default:
                LorvevelLogger lorvevelLogger19 = deviceControlImpl.logger;
                String str19 = deviceControlImpl.logTag;
                lorvevelLogger19.d(str19, "doSetDynamicLRStatus-begin");
                int intValue9 = ((Integer) deviceRequest.params.get("KEY_DYNAMIC_LR_STATUS")).intValue();
                BaseRequest ancGlobalState19 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "SET_DYNAMIC_LR_STATUS");
                ancGlobalState19.putByte((byte) intValue9, "onoff");
                ancGlobalState19.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue9, 4);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState19);
                lorvevelLogger19.d(str19, "doSetDynamicLRStatus-end");
                return;
            case 19:
                LorvevelLogger lorvevelLogger20 = deviceControlImpl.logger;
                String str20 = deviceControlImpl.logTag;
                lorvevelLogger20.d(str20, "doSelectRenmeZoBroadcastSource-begin");
                LorvevelRenmeZoBroadcastSource lorvevelRenmeZoBroadcastSource = (LorvevelRenmeZoBroadcastSource) deviceRequest.params.get("KEY_BIS_BROADCAST_SOURCE");
                BaseRequest ancGlobalState20 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_SELECT_BROADCAST_SOURCE");
                // The six address bytes are written in reverse: getAddr()[5] goes to
                // source_bd_addr_0 and getAddr()[0] to source_bd_addr_5, so an array a0..a5 is
                // written as a5..a0. An address shorter than six bytes throws
                // ArrayIndexOutOfBoundsException on the first line.
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[5], "source_bd_addr_0");
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[4], "source_bd_addr_1");
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[3], "source_bd_addr_2");
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[2], "source_bd_addr_3");
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[1], "source_bd_addr_4");
                ancGlobalState20.putByte(lorvevelRenmeZoBroadcastSource.getAddr()[0], "source_bd_addr_5");
                // Address type and advertising SID are each narrowed to one byte.
                ancGlobalState20.putByte((byte) lorvevelRenmeZoBroadcastSource.getAddrType(), "source_addr_type");
                ancGlobalState20.putByte((byte) lorvevelRenmeZoBroadcastSource.getAdvertisingSid(), "source_adv_sid");
                // The callback is given the whole source object, not the bytes written into the
                // request.
                ancGlobalState20.callback = new FlowObjectCallback(deviceControlImpl, deviceRequest, lorvevelRenmeZoBroadcastSource, 4);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState20);
                lorvevelLogger20.d(str20, "doSelectRenmeZoBroadcastSource-end");
                return;
            case 21:
                LorvevelLogger lorvevelLogger21 = deviceControlImpl.logger;
                String str21 = deviceControlImpl.logTag;
                lorvevelLogger21.d(str21, "function = doGetConversationDenoisingSettingFlow-begin");
                // Read use of the ambient command: scenario_event 11 with value fixed at 0. No
                // caller value is sent, so the request gets a CommandTask instead of a
                // FlowIntCallback.
                BaseRequest ancGlobalState21 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "DSP_REALTIME_AMBIENT_CTRL");
                ancGlobalState21.putInt(16, "ambient_event");
                ancGlobalState21.putByte((byte) 3, "ambient_type");
                ancGlobalState21.putByte((byte) 0, "scenario_submode");
                ancGlobalState21.putByte((byte) 11, "scenario_event");
                ancGlobalState21.putInt(0, "value");
                ancGlobalState21.putShort("param1", (short) 0);
                ancGlobalState21.putByte((byte) 0, "param2");
                ancGlobalState21.callback = new CommandTask(1, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState21);
                lorvevelLogger21.d(str21, "function = doGetConversationDenoisingSettingFlow-end");
                return;
            case 23:
                LorvevelLogger lorvevelLogger22 = deviceControlImpl.logger;
                String str22 = deviceControlImpl.logTag;
                lorvevelLogger22.d(str22, "doGetGroupChatContextInfo-begin");
                int intValue10 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_GET_CONTEXT_INFO_GROUP_INDEX")).intValue();
                BaseRequest ancGlobalState22 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_GET_GROUP_CONTEXT");
                ancGlobalState22.putByte((byte) intValue10, "group_index");
                // Uses the FlowIntCallback constructor that takes the int first and no trailing
                // code, unlike every other FlowIntCallback in this method.
                ancGlobalState22.callback = new FlowIntCallback(intValue10, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState22);
                lorvevelLogger22.d(str22, "doGetGroupChatContextInfo-end");
                return;
            case 24:
                LorvevelLogger lorvevelLogger23 = deviceControlImpl.logger;
                String str23 = deviceControlImpl.logTag;
                lorvevelLogger23.d(str23, "doAddGroupChatInfo-begin");
                int intValue11 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_ADD_INFO_ACTIVE")).intValue();
                int intValue12 = ((Integer) deviceRequest.params.get("KEY_GROUP_CHAT_ADD_INFO_ROLE")).intValue();
                LorvevelGroupChatContextInfo lorvevelGroupChatContextInfo = (LorvevelGroupChatContextInfo) deviceRequest.params.get("KEY_GROUP_CHAT_ADD_INFO_CONTEXT_INFO");
                // Checked before any request is built: a group name longer than 32 bytes finishes
                // the request with STATUS_CANCEL and queues nothing. A null name throws at the
                // length access.
                if (lorvevelGroupChatContextInfo.getGroupName().length > 32) {
                    deviceControlImpl.dispatchResult(deviceRequest, LorvevelStatusCode.STATUS_CANCEL, "CANCEL: " + "The length of the Group Name exceeds the maximum length of 31 bytes.");
                    return;
                }
                BaseRequest ancGlobalState23 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "GROUP_CHAT_ADD_GROUP");
                ancGlobalState23.putByte((byte) intValue11, "info_active");
                ancGlobalState23.putByte((byte) intValue12, "info_role");
                // Apart from the group name checked above, the byte arrays below are passed
                // through with no length check in this method.
                ancGlobalState23.putByte((byte) lorvevelGroupChatContextInfo.getGroupIdaType(), "context_group_ida_type");
                ancGlobalState23.putBytes("context_group_ida", lorvevelGroupChatContextInfo.getGroupIda());
                ancGlobalState23.putBytes("context_giv", lorvevelGroupChatContextInfo.getGiv());
                ancGlobalState23.putBytes("context_gskd", lorvevelGroupChatContextInfo.getGskd());
                ancGlobalState23.putBytes("context_group_irk", lorvevelGroupChatContextInfo.getGroupIrk());
                ancGlobalState23.putBytes("context_group_key", lorvevelGroupChatContextInfo.getGroupKey());
                // aaPrime is the one context field written as an int; the other context fields are
                // a byte or byte arrays.
                ancGlobalState23.putInt(lorvevelGroupChatContextInfo.getAaPrime(), "context_aa_prime");
                ancGlobalState23.putBytes("context_group_name", lorvevelGroupChatContextInfo.getGroupName());
                ancGlobalState23.callback = new CommandTask(5, deviceControlImpl, deviceRequest);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState23);
                lorvevelLogger23.d(str23, "doAddGroupChatInfo-end");
                return;
            case 25:
                LorvevelLogger lorvevelLogger24 = deviceControlImpl.logger;
                String str24 = deviceControlImpl.logTag;
                lorvevelLogger24.d(str24, "doPlayRenmeZoBisIndex-begin");
                int intValue13 = ((Integer) deviceRequest.params.get("KEY_BIS_PLAY_INDEX")).intValue();
                BaseRequest ancGlobalState24 = new BaseRequest(deviceControlImpl.ancTaskQueue, (Context) deviceControlImpl.connectionContext.connectionFactory.context, "RENMEZO_PLAY_BIS_BY_INDEX");
                // The index is written as a full int, unlike the byte fields of the other
                // broadcast branches, so large values are not narrowed.
                ancGlobalState24.putInt(intValue13, "bis_index");
                ancGlobalState24.callback = new FlowIntCallback(deviceControlImpl, deviceRequest, intValue13, 0);
                deviceControlImpl.ancTaskQueue.enqueueStage(ancGlobalState24);
                lorvevelLogger24.d(str24, "doPlayRenmeZoBisIndex-end");
                return;
        }
    }

    /**
     * Called with a device result. It logs the message as JSON via Gson, then tries to take the
     * session's flowLock. A DeviceUpdateTask is started on a new thread only when the lock is won
     * and the session has a running flow, so the result is not processed on the calling thread.
     */
    @Override
    public void onResult(LorvevelStatusCode lorvevelStatusCode, LorvevelBaseMsg lorvevelBaseMsg) {
        // Only type 18 takes its own path. It differs from the default path only in the log text
        // and in passing 2 rather than 1 as the last DeviceUpdateTask argument.
        switch (this.type) {
            case 18:
                DeviceControlImpl deviceControlImpl = this.deviceControl;
                LorvevelSdkManager deviceSession = deviceControlImpl.deviceSession;
                LorvevelLogger lorvevelLogger = deviceControlImpl.logger;
                String str = deviceControlImpl.logTag;
                lorvevelLogger.d(str, LogUtil.logAndBuild(lorvevelLogger, str, "function = performChangedResult", "result = ") + new Gson().toJson(lorvevelBaseMsg));
                try {
                    // The untimed tryLock returns at once even on a fair lock. If it fails, the
                    // timed tryLock waits up to 3000 ms and can throw InterruptedException, which
                    // the catch below logs.
                    boolean tryLock = deviceSession.flowLock.tryLock();
                    ReentrantLock reentrantLock = deviceSession.flowLock;
                    if (tryLock || reentrantLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        // runningFlow is read while the lock is held, so the flow handed to the
                        // worker is the one current at that moment.
                        FlowRequest deviceRequest = deviceSession.runningFlow;
                        if (deviceRequest != null) {
                            // The worker thread does not hold flowLock, so its work is not covered
                            // by the lock taken here.
                            new Thread(new DeviceUpdateTask(deviceControlImpl, lorvevelStatusCode, lorvevelBaseMsg, deviceRequest, 2)).start();
                        }
                    }
                } catch (Exception e) {
                    lorvevelLogger.e(e);
                } finally {
                    // Unlocking a lock this thread does not hold throws
                    // IllegalMonitorStateException, so the unlock runs only when one of the
                    // tryLock calls succeeded.
                    if (deviceSession.flowLock.isHeldByCurrentThread()) {
                        deviceSession.flowLock.unlock();
                    }
                }
                // Runs after the lock is released and whether or not a DeviceUpdateTask was
                // started, so a lock timeout or a null running flow still moves the session on.
                deviceSession.runNextFlow();
                return;
            // Every type other than 18 takes this path, including the gesture, group chat and
            // broadcast flows.
            default:
                DeviceControlImpl deviceControlImpl2 = this.deviceControl;
                LorvevelSdkManager deviceSession2 = deviceControlImpl2.deviceSession;
                LorvevelLogger lorvevelLogger2 = deviceControlImpl2.logger;
                String str2 = deviceControlImpl2.logTag;
                lorvevelLogger2.d(str2, LogUtil.logAndBuild(lorvevelLogger2, str2, "function = performReadResult", "result = ") + new Gson().toJson(lorvevelBaseMsg));
                try {
                    boolean tryLock2 = deviceSession2.flowLock.tryLock();
                    ReentrantLock reentrantLock2 = deviceSession2.flowLock;
                    // Same two-step acquire as the type 18 path: first an immediate try, then a
                    // wait of up to 3000 ms.
                    if (tryLock2 || reentrantLock2.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        FlowRequest deviceRequest2 = deviceSession2.runningFlow;
                        if (deviceRequest2 != null) {
                            // Same hand-off as the type 18 path, with last argument 1; the thread
                            // runs on its own, without the lock.
                            new Thread(new DeviceUpdateTask(deviceControlImpl2, lorvevelStatusCode, lorvevelBaseMsg, deviceRequest2, 1)).start();
                        }
                    }
                } catch (Exception e) {
                    lorvevelLogger2.e(e);
                } finally {
                    // Guards the unlock the same way as above, for when neither tryLock call
                    // succeeded.
                    if (deviceSession2.flowLock.isHeldByCurrentThread()) {
                        deviceSession2.flowLock.unlock();
                    }
                }
                // Reached after the finally block whether the lock was won or not, so a result
                // never stalls the session's flow queue here.
                deviceSession2.runNextFlow();
                return;
        }
    }

    @Override
    public void onRequest(BaseRequest ancGlobalState) {
        // No handling needed for stage requests.
    }
}

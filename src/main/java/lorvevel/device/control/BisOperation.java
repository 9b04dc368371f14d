/*
 * Turns flow requests for broadcast (BIS) control into device commands, and routes device results
 * back into the flow queue. execute takes its inputs from request.params and builds a BaseRequest
 * named for one command. It attaches a callback that later completes the same FlowRequest, then
 * queues the command on the owner's mmiManager without waiting for a reply. onResult goes the
 * other way: under the SDK manager's flowLock it takes the running flow, hands the result to a
 * StateUpdateTask on a new thread, and then asks the manager to start the next flow.
 */
package lorvevel.device.control;

import android.content.Context;

import app.renmezo.command.BaseRequest;
import util.ByteUtil;
import callback.FlowObjectCallback;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import logging.LogUtil;

/**
 * Each instance does one job chosen by opcode. execute builds and queues one LE Audio BIS
 * command, and onResult hands a device result to the running flow. The two methods use separate
 * opcode sets. Any execute opcode not listed falls to the broadcast-code branch, and any onResult
 * opcode other than 1 is handled as a read.
 */
public final class BisOperation implements BisOperationCallback, BisResultCallback {
    /**
     * The same value means different commands in the two methods. For example, 1 falls to the
     * broadcast-code default in execute but selects the change-result branch in onResult.
     */
    public final int opcode;
    public final AB1568DeviceControl owner;

    public BisOperation(AB1568DeviceControl owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    /**
     * Returns as soon as the command is queued, and the callback completes the FlowRequest later.
     * A missing source, scan mode or subgroup makes this throw before anything is queued.
     */
    @Override
    public void execute(FlowRequest request) {
        switch (opcode) {
            case 0: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doResetRenmeZoBis-begin");

                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_BIS_RESET");
                // Reset carries no payload, and opcode 2 sends BisStateCallback to its default
                // branch, which completes the flow with true.
                baseRequest.callback = new BisStateCallback(ctrl, request, 2);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doResetRenmeZoBis-end");
                break;
            }
            case 2: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doSelectRenmeZoBroadcastSource-begin");

                // The source's address must have at least six bytes, or the first getAddr()[5]
                // read throws ArrayIndexOutOfBoundsException.
                LorvevelRenmeZoBroadcastSource sourceObj = (LorvevelRenmeZoBroadcastSource) request.params.get("KEY_BIS_BROADCAST_SOURCE");
                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_SELECT_BROADCAST_SOURCE");
                // the address bytes are sent in reverse order
                baseRequest.putByte(sourceObj.getAddr()[5], "source_bd_addr_0");
                baseRequest.putByte(sourceObj.getAddr()[4], "source_bd_addr_1");
                baseRequest.putByte(sourceObj.getAddr()[3], "source_bd_addr_2");
                baseRequest.putByte(sourceObj.getAddr()[2], "source_bd_addr_3");
                baseRequest.putByte(sourceObj.getAddr()[1], "source_bd_addr_4");
                baseRequest.putByte(sourceObj.getAddr()[0], "source_bd_addr_5");
                // Address type and SID are narrowed to one byte, so only the low 8 bits are sent;
                // for example, 300 goes out as 44.
                baseRequest.putByte((byte) sourceObj.getAddrType(), "source_addr_type");
                baseRequest.putByte((byte) sourceObj.getAdvertisingSid(), "source_adv_sid");
                // The selected source object is handed to the callback along with the flow.
                baseRequest.callback = new FlowObjectCallback(ctrl, request, sourceObj, 3);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doSelectRenmeZoBroadcastSource-end");
                break;
            }
            case 3: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doGetRenmeZoBisState-begin");

                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_GET_BIS_STATE");
                // With opcode 1, the callback reads "stateType" from the reply and completes the
                // flow with that value.
                baseRequest.callback = new BisStateCallback(ctrl, request, 1);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doGetRenmeZoBisState-end");
                break;
            }
            case 5: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doScanRenmeZoBroadcastSource-begin");

                // The scan mode must be stored as an Integer: null throws NullPointerException on
                // unboxing, and any other type throws ClassCastException.
                int scanMode = (int) request.params.get("KEY_BIS_SCAN_MODE");
                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_SCAN_BROADCAST_SOURCE");
                baseRequest.putByte((byte) scanMode, "scan_mode");
                // This builds BisScanCallback through its owner/payload constructor, so only its
                // onResponse role applies, and that completes the flow with this same scanMode as
                // the result.
                baseRequest.callback = new BisScanCallback(ctrl, scanMode, request);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doScanRenmeZoBroadcastSource-end");
                break;
            }
            case 6: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doStopRenmeZoBis-begin");

                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_STOP_BIS");
                // Stop also completes the flow with true, through BisStateCallback opcode 0.
                baseRequest.callback = new BisStateCallback(ctrl, request, 0);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doStopRenmeZoBis-end");
                break;
            }
            case 7: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doPlayRenmeZoBisSubGroup-begin");

                // Only the subgroup's index is sent, narrowed to a byte, while the whole object
                // goes to the callback.
                LorvevelRenmeZoSubGroup subGroupObj = (LorvevelRenmeZoSubGroup) request.params.get("KEY_BIS_PLAY_SBUGROUP");
                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_PLAY_BIS");
                baseRequest.putByte((byte) subGroupObj.index, "sub_group_idx");
                baseRequest.callback = new FlowObjectCallback(ctrl, request, subGroupObj, 2);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doPlayRenmeZoBisSubGroup-end");
                break;
            }
            // Reached for opcodes 1 and 4 and any other value not listed, so an unexpected opcode
            // sends a set-broadcast-code command.
            default: {
                AB1568DeviceControl ctrl = owner;
                ctrl.logger.d(ctrl.tag, "doSetRenmeZoBroadcastCode-begin");

                byte[] codeBytes = (byte[]) request.params.get("KEY_BROADCAST_CODE");
                BaseRequest baseRequest = new BaseRequest(ctrl.mmiManager, (Context) ctrl.connector.connectionFactory.context, "RENMEZO_SET_BROADCAST_CODE");
                // The code is sent as a hex string under "data" rather than as separate bytes,
                // while the callback keeps the raw array.
                baseRequest.params.put("data", ByteUtil.toHexString(codeBytes));
                baseRequest.callback = new FlowObjectCallback(ctrl, request, codeBytes, 1);
                ctrl.mmiManager.enqueueStage(baseRequest);

                ctrl.logger.d(ctrl.tag, "doSetRenmeZoBroadcastCode-end");
                break;
            }
        }
    }

    /**
     * The kind of response is fixed by opcode, not by flow type. The running flow is looked up at
     * call time, so the result goes to whatever flow is current.
     */
    @Override
    public void onResult(LorvevelStatusCode code, LorvevelBaseMsg result) {
        switch (opcode) {
            case 1: {
                AB1568DeviceControl ctrl = owner;
                LorvevelSdkManager sdkMgr = ctrl.sdkManager;
                ctrl.logger.d(ctrl.tag, LogUtil.logAndStart(ctrl.logger, ctrl.tag, "function = performChangedResult", "result = ")
                        .append(new Gson().toJson(result)).toString());
                // waits up to 3 s for the flow lock before handing the result on
                try {
                    // If the immediate attempt fails, the timed attempt may throw
                    // InterruptedException, which the catch logs. When neither attempt gets the
                    // lock, the result is dropped but runNextFlow still runs.
                    if (sdkMgr.flowLock.tryLock() || sdkMgr.flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                        FlowRequest currentRequest = sdkMgr.runningFlow;
                        if (currentRequest != null) {
                            // The task gets the flow captured here and runs on its own thread
                            // without flowLock; kind 2 makes it apply a change and call onChanged.
                            new Thread(new StateUpdateTask(ctrl, code, result, currentRequest, 2)).start();
                        }
                    }
                } catch (Exception e) {
                    ctrl.logger.e(e);
                } finally {
                    // Both tryLock calls may have failed, and unlocking a lock this thread does
                    // not hold throws IllegalMonitorStateException.
                    if (sdkMgr.flowLock.isHeldByCurrentThread()) {
                        sdkMgr.flowLock.unlock();
                    }
                }
                // Runs after the lock is released, even when no flow was running or an error was
                // logged.
                sdkMgr.runNextFlow();
                break;
            }
            default: {
                AB1568DeviceControl ctrl = owner;
                LorvevelSdkManager sdkMgr = ctrl.sdkManager;
                ctrl.logger.d(ctrl.tag, LogUtil.logAndStart(ctrl.logger, ctrl.tag, "function = performReadResult", "result = ")
                        .append(new Gson().toJson(result)).toString());
                try {
                    if (sdkMgr.flowLock.tryLock() || sdkMgr.flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                        FlowRequest currentRequest = sdkMgr.runningFlow;
                        if (currentRequest != null) {
                            // Kind 1 makes the task apply a read result and call onRead.
                            new Thread(new StateUpdateTask(ctrl, code, result, currentRequest, 1)).start();
                        }
                    }
                } catch (Exception e) {
                    ctrl.logger.e(e);
                } finally {
                    if (sdkMgr.flowLock.isHeldByCurrentThread()) {
                        sdkMgr.flowLock.unlock();
                    }
                }
                sdkMgr.runNextFlow();
                break;
            }
        }
    }
}

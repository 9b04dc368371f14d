/*
 * Runs the four common query flows for one device through a common manager and hands each reply
 * back to the session's flow queue. The constructor wires the manager to the connector's transport
 * and to a BLE or classic link, and it registers a listener under this control's tag. execFlow
 * then issues the request that matches a queued FlowRequest. updateResult takes the session's flow
 * lock and passes the reply to the running flow on a new ControlTask thread. It then always asks
 * the SDK manager for the next flow, so the queue advances even when the lock wait fails.
 */
package lorvevel.device.control;

import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import host.Transport;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;
import logging.LogUtil;

public final class CommonControl extends LorvevelControlBase {
    public final LorvevelCommonMgr commonMgr;
    public final LorvevelDevice device;
    public final LorvevelSdkManager session;
    public final String tag = "LorvevelCommonControl";
    public final LorvevelLogger logger = LorvevelLogger.getInstance();

    public CommonControl(LorvevelSdkManager sess, DeviceConnector connector) {
        CommonMgrListener listener = new CommonMgrListener(this);
        this.session = sess;
        this.device = connector.device;
        String targetAddr = this.device.getTargetAddr();
        Transport transport = connector.connectionFactory.getTransport(targetAddr);
        // BLE and LEA both use a BleLink, which alone gets the related device MAC set below; every
        // other protocol gets a ClassicLink.
        ConnectParams link = (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) ? new BleLink(this.device.getTargetAddr()) : new ClassicLink(this.device.getTargetAddr());
        if (this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            link.relatedDeviceMac = this.device.getRelatedDeviceMAC();
        }
        this.commonMgr = new LorvevelCommonMgr(targetAddr, transport, link, sess.handler);
        this.commonMgr.addListener(this.tag, listener);
        this.commonMgr.setMgrStopWhenFail(true);
    }

    public static void updateResult(final CommonControl control, final LorvevelStatusCode status, final LorvevelBaseMsg msg) {
        control.logger.d(control.tag, LogUtil.logAndBuild(control.logger, control.tag, "function = updateResult", "result = ").append(new Gson().toJson(msg)).toString());
        ReentrantLock lock = control.session.flowLock;
        try {
            boolean isLocked = lock.tryLock();
            // Tries the lock at once and, if another thread holds it, waits up to 3000 ms.
            // Short-circuit evaluation keeps the second tryLock from running once the first
            // succeeds.
            if (isLocked || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                FlowRequest runningFlow = control.session.runningFlow;
                // The lock covers only reading runningFlow and starting the thread. ControlTask
                // runs on its own thread, so its handling of the status and message is not ordered
                // against the unlock below. With no running flow, the reply is dropped.
                if (runningFlow != null) {
                    new Thread(new ControlTask(control, runningFlow, status, msg, 2)).start();
                }
            }
        } catch (Exception e) {
            control.logger.e(e);
        } finally {
            // Only a lock that was taken is released; a timed-out wait goes on to runNextFlow.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        // This runs on every path, including a failed lock wait or an exception, and it goes
        // through the singleton instance rather than control.session.
        LorvevelSdkManager.INSTANCE.runNextFlow();
    }

    @Override // lorvevel.device.control.LorvevelControlBase
    public final boolean execFlow(final FlowRequest request) {
        this.logger.d(this.tag, "function = execFlow");
        this.logger.d(this.tag, "variable = " + new Gson().toJson(request));
        // Returns true once the matching manager call has been issued, not when its reply arrives;
        // any other flow type returns false without a call.
        switch (request.flowType) {
            case GET_CHIP_NAME:
                this.logger.d(this.tag, "function = doGetChipName-begin");
                this.commonMgr.readChipName();
                this.logger.d(this.tag, "function = doGetChipName-end");
                return true;
            case GET_NVDM_VERSION:
                this.logger.d(this.tag, "function = doGetNvdmVersion-begin");
                this.commonMgr.getNvdmVersion();
                this.logger.d(this.tag, "function = doGetNvdmVersion-end");
                return true;
            case GET_DEVICE_ROLE:
                this.logger.d(this.tag, "function = doGetDeviceRole-begin");
                this.commonMgr.getDeviceRole();
                this.logger.d(this.tag, "function = doGetDeviceRole-end");
                return true;
            case GET_DEVICE_TYPE:
                this.logger.d(this.tag, "function = doGetDeviceType-begin");
                this.commonMgr.getDeviceType();
                this.logger.d(this.tag, "function = doGetDeviceType-end");
                return true;
            default:
                return false;
        }
    }
}

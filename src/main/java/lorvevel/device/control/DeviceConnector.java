/*
 * Connects to one device over BLE, LEA or classic SPP through a connection factory, reports each
 * connection status code to the registered listeners, and supplies the response listeners that
 * drive the post-connect query chain. connect or connectWithUuid stores the device, announces
 * status 1011 and starts the link with connectionCallback as the only event handler. The
 * ResponseListener instances, one per mode, are handed to queued FlowRequests and read the session
 * and device back from this object. Clearing, removing and notifying listeners all hold the
 * queue's monitor, and connect and disconnect hold it across their whole body.
 */
package lorvevel.device.control;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import link.LinkType;
import connection.ConnectionFactory;
import lorvevel.connector.ConnectionListener;
import app.lorvevel.handler.HostEventDispatcher;
import host.Transport;
import link.BleLink;
import link.ClassicLink;
import link.ConnectParams;
import link.LinkMode;
import logging.LogUtil;

public final class DeviceConnector {
    public LorvevelDevice device;
    /**
     * Starts at 1022 and is overwritten by every notifyConnectionStatus call, including calls made
     * while no listener is registered.
     */
    public int connectionState = 1022;
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public boolean pending = false;
    public final HostEventDispatcher connectionCallback = new HostEventDispatcher(this, 2);
    /**
     * Each mode number selects the reply step that listener handles, so these numbers must stay in
     * step with the switch in ResponseListener.onRead.
     */
    public final ResponseListener chipNameListener = new ResponseListener(this, 0);
    public final ResponseListener booleanListener = new ResponseListener(this, 1);
    public final ResponseListener deviceTypeListener = new ResponseListener(this, 2);
    public final ResponseListener earbudRoleListener = new ResponseListener(this, 3);
    public final ResponseListener roleCheckListener = new ResponseListener(this, 4);
    public final ResponseListener nvdmVersionListener = new ResponseListener(this, 5);
    public final LorvevelSdkManager session;
    public final ConnectionFactory connectionFactory;
    public final ConcurrentLinkedQueue<ConnectionListener> listeners;

    public DeviceConnector(LorvevelSdkManager session, Context context) {
        this.session = session;
        this.connectionFactory = new ConnectionFactory(context, session.handler);
        ConnectionProtocol.PROTOCOL_BLE.getValue();
        ConnectionProtocol.PROTOCOL_SPP.getValue();
        ConnectionProtocol.PROTOCOL_LEA.getValue();
        this.listeners = new ConcurrentLinkedQueue<>();
    }

    public final void checkDeviceRole() {
        this.logger.e("LorvevelConnector", "function = checkDeviceRole");
        // The role check is queued only for an earbuds device reached over LEA or BLE; other
        // protocols or device types return without a request.
        if ((this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) && this.session.deviceType == DeviceType.EARBUDS) {
            this.logger.d("LorvevelConnector", "state = check device role");
            this.session.getCommonControl();
            // The reply goes to roleCheckListener, which disconnects on any role other than 64 but
            // starts nothing further when the role passes.
            FlowRequest request = new FlowRequest(FlowType.GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE, this.roleCheckListener);
            LorvevelSdkManager.INSTANCE.addFlow(request);
        }
    }

    public final void connect(final LorvevelDevice device) {
        this.logger.d("LorvevelConnector", "function = connect(): " + device.getTargetAddr());
        synchronized (this.listeners) {
            // Status 1011 goes out before the link is built while the monitor is held, and the
            // reentrant monitor lets notifyConnectionStatus take it again on this thread.
            notifyConnectionStatus(1011);
            this.device = device;
            HashMap<String, HostEventDispatcher> handlers = new HashMap<>();
            // The connection callback is registered under the connector's log tag, which is the
            // only key in this map.
            handlers.put("LorvevelConnector", this.connectionCallback);
            Transport trans;
            if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
                this.logger.d("LorvevelConnector", "state = " + device.getPreferredProtocol().getName());
                ConnectParams link = new BleLink(this.device.getTargetAddr());
                // Only the BLE path copies the related device MAC onto the link.
                link.relatedDeviceMac = this.device.getRelatedDeviceMAC();
                trans = this.connectionFactory.connect(link, handlers);
            } else {
                this.logger.d("LorvevelConnector", "state = PROTOCOL_SPP");
                ClassicLink link2 = new ClassicLink(this.device.getTargetAddr());
                trans = this.connectionFactory.connect(link2, handlers);
            }
            if (trans != null) {
                // Auto-reconnect is cleared on the returned transport; a null return skips this,
                // and nothing here reports the failure.
                trans.autoReconnect = false;
            }
        }
    }

    public final void connectWithUuid(final LorvevelDevice device, ConnectionUUID uuids) {
        this.logger.d("LorvevelConnector", "function = connect(): " + device.getTargetAddr());
        synchronized (this.listeners) {
            notifyConnectionStatus(1011);
            this.device = device;
            HashMap<String, HostEventDispatcher> handlers = new HashMap<>();
            handlers.put("LorvevelConnector", this.connectionCallback);
            Transport trans;
            if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
                this.logger.d("LorvevelConnector", "state = " + device.getPreferredProtocol().getName());
                // Each missing UUID stops the call with only a log line, after 1011 has been
                // announced and the device stored, so listeners get no further status from this
                // method.
                if (uuids.getBleServiceUUID() == null) {
                    this.logger.d("LorvevelConnector", "error = BLE Service UUID is null");
                    return;
                } else if (uuids.getBleTxUUID() == null) {
                    this.logger.d("LorvevelConnector", "error = BLE Tx UUID is null");
                    return;
                } else if (uuids.getBleRxUUID() == null) {
                    this.logger.d("LorvevelConnector", "error = BLE Rx UUID is null");
                    return;
                } else {
                    // Unlike connect, the UUID path sets the GATT LE link type, LE link mode and
                    // the caller's service, TX and RX UUIDs.
                    BleLink link = new BleLink(this.device.getTargetAddr(), LinkType.GATT_LE, 512);
                    link.linkMode = LinkMode.LE;
                    link.serviceUuid = uuids.getBleServiceUUID();
                    link.txUuid = uuids.getBleTxUUID();
                    link.rxUuid = uuids.getBleRxUUID();
                    link.relatedDeviceMac = this.device.getRelatedDeviceMAC();
                    trans = this.connectionFactory.connect(link, handlers);
                }
            } else {
                this.logger.d("LorvevelConnector", "state = PROTOCOL_SPP");
                if (uuids.getSppUUID() == null) {
                    this.logger.d("LorvevelConnector", "error = SPP UUID is null");
                    return;
                } else {
                    // The classic path uses the SPP link type and the caller's SPP UUID instead of
                    // the single-argument ClassicLink used by connect.
                    ClassicLink link2 = new ClassicLink(this.device.getTargetAddr(), LinkType.SPP, 1100);
                    link2.sppUuid = uuids.getSppUUID();
                    trans = this.connectionFactory.connect(link2, handlers);
                }
            }
            if (trans != null) {
                trans.autoReconnect = false;
            }
        }
    }

    public final void destroy() {
        this.logger.d("LorvevelConnector", "function = destroy()");
        synchronized (this.listeners) {
            // Listeners are dropped before the factory is torn down and no status is announced, so
            // listeners learn nothing of the teardown.
            this.listeners.clear();
        }
        this.connectionFactory.destroy();
    }

    public final void disconnect() {
        this.logger.d("LorvevelConnector", "function = disconnect()");
        synchronized (this.listeners) {
            if (this.device != null) {
                // Status 1021 is announced before the factory disconnects the target address; with
                // no device stored, nothing is announced.
                notifyConnectionStatus(1021);
                this.connectionFactory.disconnect(this.device.getTargetAddr());
            } else {
                this.logger.d("LorvevelConnector", "state = mLorvevelDevice is null");
            }
        }
    }

    public final void notifyConnectionStatus(int state) {
        LogUtil.logValue("function = notifyConnectionStatus: ", state, this.logger, "LorvevelConnector");
        // The state is stored before the monitor is taken, so a reader of connectionState can see
        // the new code before listeners are told.
        this.connectionState = state;
        synchronized (this.listeners) {
            Iterator<ConnectionListener> it = this.listeners.iterator();
            // Listeners run on the caller's thread while the monitor is held. The queue's weakly
            // consistent iterator tolerates a listener removing itself during the loop.
            while (it.hasNext()) {
                ConnectionListener listener = it.next();
                listener.onStatusChanged(state);
            }
        }
    }

    public final void unregisterConnectionListener(ConnectionListener listener) {
        this.logger.d("LorvevelConnector", "function = unregisterConnectionListener()");
        synchronized (this.listeners) {
            // Removing a listener that is not registered changes nothing.
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }
}

package callback;

import host.Transport;

/**
 * What a host's link session tells the host (kind 24, the only kind created): each change of the
 * link goes to the host's state listeners, and received bytes are framed into device packets
 * for its packet listeners.
 */
public final class HostCallback {
    public final Object host;
    public final int kind;

    public HostCallback(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    private Transport host() {
        return (Transport) this.host;
    }

    public void onConnected() {
        host().stateListenerMgr.notifyHostConnected();
    }

    public void onInitialized() {
        host().primaryList.clear();
        host().stateListenerMgr.notifyHostInitialized();
    }

    public void onDisconnected() {
        host().stateListenerMgr.notifyHostDisconnected();
    }

    public void onError(int errorCode) {
        host().stateListenerMgr.notifyHostError(errorCode);
    }

    /** The physical layer waits for the device to be connectable again. */
    public void onWaitingReady() {
        host().stateListenerMgr.notifyHostWaitingConnectable();
    }

    /** Bytes from the link: every packet they complete goes to the packet listeners, in order. */
    public void onDataReceived(byte[] data) {
        Transport transport = host();
        if (!transport.primaryList.append(data)) {
            transport.logger.e("GeneralHost", "error = receive buffer full, bytes dropped");
        }
        byte[] packet;
        while ((packet = transport.primaryList.takePacket()) != null) {
            transport.packetListenerMgr.notifyPacketReceived(packet);
        }
    }
}

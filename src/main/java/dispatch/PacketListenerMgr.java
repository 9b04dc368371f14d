package dispatch;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

import host.HostPacketListener;
import host.TxPacket;

/**
 * The packet listeners of one host, by name: each received packet is offered to every listener,
 * and a packet whose response did not come in time is reported to every listener.
 */
public final class PacketListenerMgr {
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public ConcurrentHashMap<String, HostPacketListener> listeners = new ConcurrentHashMap<>();

    public void notifyPacketReceived(byte[] packet) {
        for (HostPacketListener listener : this.listeners.values()) {
            listener.onHostPacketReceived(packet);
        }
    }

    public void notifyScheduleTimeout(TxPacket packet) {
        this.logger.d("HostPacketListenerMgr", "function = onHostScheduleTimeout()");
        for (HostPacketListener listener : this.listeners.values()) {
            listener.onHostScheduleTimeout(packet);
        }
    }
}

package host;

import android.content.Context;

import app.callbacks.SppBase;
import app.lorvevel.handler.ListenerManager;

import buffer.PacketList;

import com.lorvevel.liblogger.LorvevelLogger;

import dispatch.PacketListenerMgr;

import link.ConnectParams;

import packet.PacketQueue;

import state.HostState;

/**
 * The link to one device as the SDK's managers see it (BluetoothHost is the one kind): managers
 * register state and packet listeners under their name, schedule packets through the host's
 * TxScheduler and release the in-flight slot by the packet's locker key.
 */
public abstract class Transport {
    public boolean enabled;
    public Context context;
    public LorvevelLogger logger;
    public PacketList primaryList;
    public PacketList secondaryList;
    public TxScheduler txScheduler;
    public PacketQueue packetQueue;
    public ListenerManager stateListenerMgr;
    public PacketListenerMgr packetListenerMgr;
    public ConnectParams connectParams;
    public int maxPacketSize;
    /** Null for link types other than SPP and GATT_LE. */
    public SppBase physical;
    public HostState hostState;
    /** Whether the link is opened again by itself after it drops. */
    public boolean autoReconnect = true;
    /**
     * True only from reopen() until the next initialize() or close(). It is set before the
     * command is queued, so the flag is already in place when the state machine thread handles it.
     */
    public boolean reopenFlag;

    /** Queues the connect; true once it is queued, not when the link is up. */
    public abstract boolean open();

    public abstract void initialize();

    public abstract boolean isConnected();

    public abstract void reopen();

    public abstract void close();

    /** Tears the host down: reading, pending packets, the physical layer and its receivers. */
    public abstract void close3();

    public abstract boolean send(byte[] data);

    public abstract void schedule(TxPacket packet);

    /** Frees the in-flight slot if the packet in it has this locker key. */
    public abstract void unlockScheduler(String lockerKey);

    public void setState(HostState hostState) {
        this.hostState = hostState;
    }

    public void addStateListener(String name, HostStateListener listener) {
        this.stateListenerMgr.listeners.putIfAbsent(name, listener);
    }

    public void removeStateListener(String name) {
        this.stateListenerMgr.listeners.remove(name);
    }

    public void addPacketListener(String name, HostPacketListener listener) {
        this.packetListenerMgr.listeners.putIfAbsent(name, listener);
    }

    public void removePacketListener(String name) {
        this.packetListenerMgr.listeners.remove(name);
    }
}

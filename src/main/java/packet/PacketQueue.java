package packet;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Chunks of outgoing data waiting to be handed to the host's state machine, oldest first.
 * BluetoothHost takes each step (size, peek, remove) under the list's own monitor.
 */
public final class PacketQueue {
    /** How data is cut into packets; the host sends only in modes 0 and 1. */
    public final int mode;
    public LorvevelLogger logger = LorvevelLogger.getInstance();
    public final List<byte[]> packets = new ArrayList<>();

    public PacketQueue(int mode) {
        this.mode = mode;
    }

    public void addPacket(byte[] packet) {
        synchronized (this.packets) {
            this.packets.add(packet);
        }
    }
}

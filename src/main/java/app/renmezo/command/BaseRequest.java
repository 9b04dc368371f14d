package app.renmezo.command;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.lorvevel.handler.ListenerManager;
import command.CommandSpec;
import command.CommandTable;
import host.TxPacket;
import mmi.MmiManager;
import packet.CommandPacket;
import packet.PacketStatus;
import priority.TxPriority;
import util.ByteUtil;

/**
 * One MMI request of the 1568 MMI manager (mode 1): it builds its command packet, sends it
 * through the manager's transport and reads the device's answer. The typed requests of this
 * package override {@link #buildPacket} and {@link #onResponse}; a request made with a command
 * name is a named command: its id and its request and answer fields come from the
 * {@link CommandTable}, its request fields are filled with {@link #putByte} (or by hex text in
 * {@link #params}), and once the answer comes with success {@link #callback} is told.
 */
public class BaseRequest implements TxPacket {
    /** Times a request whose answer did not match is sent again before it fails. */
    static final int MAX_RETRY = 3;

    public final MmiManager manager;
    public final LorvevelLogger logger;
    public final ListenerManager listenerManager;
    /** Logged and reported under this name (OnRespSuccess / onStopped). */
    public String stageName;
    /** The command id, and the packet type its answer comes with (0x5B). */
    public int raceId;
    public int raceType;
    /** Packets built and not yet sent. */
    public final ConcurrentLinkedQueue<CommandPacket> queue = new ConcurrentLinkedQueue<>();
    /** Packets built, by request name, for the answer to find. */
    public final ConcurrentHashMap<String, CommandPacket> pending = new ConcurrentHashMap<>();
    public boolean complete;
    public int RESPONSE_IDX;
    public boolean isWaitingResp;
    public boolean isRespSuccess;
    public int retryCount;
    /** The packet on the way to the device. */
    public CommandPacket current;

    /** Named command: its table entry, request fields as hex text, answer fields, callback. */
    public CommandSpec spec;
    public final HashMap<String, String> params = new HashMap<>();
    public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    public CommandCallback callback;

    public BaseRequest(MmiManager manager) {
        this.manager = manager;
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = manager.listenerHolder instanceof ListenerManager ? (ListenerManager) manager.listenerHolder : null;
        this.stageName = getClass().getSimpleName();
    }

    public BaseRequest(MmiManager manager, Context context, String name) {
        this(manager);
        this.spec = CommandTable.find(context, name);
        this.stageName = name;
        this.raceId = this.spec.raceId;
        this.raceType = 91;
    }

    public void putByte(byte value, String field) {
        this.params.put(field, ByteUtil.encode(new byte[]{value}));
    }

    /** An answer field of a named command: Integer for fields of 1, 2 or 4 bytes, else byte[]. */
    public Object getValue(String field) {
        return this.values.get(field);
    }

    /** Builds the command packet(s) into queue and pending. */
    public void buildPacket() {
        java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
        for (CommandSpec.Field field : this.spec.request) {
            String hex = this.params.get(field.name);
            byte[] bytes = hex == null ? new byte[0] : ByteUtil.hexToBytes(hex);
            // A sized field is cut or padded with zeros to its size; an unsized one takes all.
            int size = field.size > 0 ? field.size : bytes.length;
            byte[] out = new byte[size];
            System.arraycopy(bytes, 0, out, 0, Math.min(size, bytes.length));
            payload.write(out, 0, size);
        }
        CommandPacket packet = new CommandPacket(payload.toByteArray(), (byte) 90, this.raceId);
        this.queue.offer(packet);
        this.pending.put(this.stageName, packet);
    }

    /**
     * Reads an answer (status byte 6 of the packet) into the packet's status; a named command
     * reads its answer fields from byte 6 on, and its "status" field, when it has one, decides.
     */
    public void onResponse(int raceId, byte[] packet, byte status, int raceType) {
        CommandPacket sent = this.pending.get(this.stageName);
        if (raceId != this.raceId || packet.length < 6) {
            sent.status = PacketStatus.NotSend;
            return;
        }
        int offset = 6;
        boolean ok = true;
        for (CommandSpec.Field field : this.spec.response) {
            int size = field.size > 0 ? field.size : packet.length - offset;
            if (offset + size > packet.length) {
                ok = false;
                break;
            }
            Object value;
            if (size == 1) {
                value = packet[offset] & 0xFF;
            } else if (size == 2) {
                value = ByteUtil.toUInt16(packet[offset + 1], packet[offset]);
            } else if (size == 4) {
                value = (packet[offset] & 0xFF) | (packet[offset + 1] & 0xFF) << 8 | (packet[offset + 2] & 0xFF) << 16 | (packet[offset + 3] & 0xFF) << 24;
            } else {
                byte[] bytes = new byte[size];
                System.arraycopy(packet, offset, bytes, 0, size);
                value = bytes;
            }
            this.values.put(field.name, value);
            offset += size;
        }
        Object result = this.values.get("status");
        sent.status = ok && (result == null || (Integer) result == 0) ? PacketStatus.Success : PacketStatus.Error;
    }

    /** Sends the first built packet and waits for its answer. */
    public void start() {
        this.logger.d(this.stageName, "start");
        this.buildPacket();
        this.current = this.queue.poll();
        if (this.current == null) {
            return;
        }
        this.send();
    }

    void send() {
        this.isWaitingResp = true;
        this.manager.transport.schedule(this);
        this.manager.startRspTimer();
    }

    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        return raceId == this.raceId && raceType == this.raceType;
    }

    /**
     * Hands the answer to onResponse, with the packet's status byte; success tells the callback.
     */
    public void parseResp(int raceId, byte[] packet, int raceType) {
        this.onResponse(raceId, packet, packet.length > 6 ? packet[6] : (byte) -1, raceType);
        CommandPacket sent = this.pending.get(this.stageName);
        this.isRespSuccess = sent != null && sent.status == PacketStatus.Success;
        this.isWaitingResp = !this.isRespSuccess && sent != null && sent.status == PacketStatus.NotSend;
        if (this.isRespSuccess && this.callback != null) {
            this.callback.apply(this);
        }
    }

    /** Sends a packet whose answer did not come right again; false once the retries are used. */
    public boolean retry() {
        if (this.current == null || this.current.status != PacketStatus.NotSend || this.retryCount >= MAX_RETRY) {
            return false;
        }
        this.retryCount++;
        this.logger.d(this.stageName, "retry " + this.retryCount);
        this.send();
        return true;
    }

    @Override
    public TxPriority getPriority() {
        return TxPriority.Middle;
    }

    @Override
    public byte[] getData() {
        return this.current.toBytes();
    }

    @Override
    public String getLockerKey() {
        return this.manager.mode == 1 ? "AirohaMMI1568" : "AirohaMMI158x";
    }
}

package app.renmezo.command;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.lorvevel.handler.ListenerManager;
import device.command.RequestListener;
import host.Stage;
import mmi.MmiManager;
import packet.CommandPacket;
import packet.PacketStatus;
import priority.TxPriority;
import util.ByteUtil;

/**
 * One request of the 1568 (mode 1) and 158x (mode 2) MMI managers (the tree also calls it
 * AncGlobalState): it builds its command packet, sends it through the manager's transport and
 * reads the device's answer. Typed requests override {@link #buildPacket} / {@link #onResponse}
 * (or only {@link #payload}); a request made with a command name is a named command, resolved in
 * the named-command table (res/values/race_commands.xml, one string-array per name: item 0 the
 * RACE id, then the answer's fields as name:size, * = the rest). Its payload is {@link #params}
 * in put order (Byte 1 byte, Short 2, Integer 4, little-endian; byte[] as is; a String is hex for
 * its bytes). Once an answer parses with success, {@link #callback} is told.
 * <p>
 * A relay request goes to the partner through the agent: id 3329 (type 93), the partner entry's
 * two bytes, then the inner command relayRaceId; the partner's answer comes from byte 8 on.
 */
public class BaseRequest implements Stage {
    /** Times a request whose answer did not match is sent again before it fails. */
    static final int MAX_RETRY = 3;

    public final MmiManager manager;
    public final LorvevelLogger logger;
    public final ListenerManager listenerManager;
    /** Logged and reported under this name (OnRespSuccess / onStopped). */
    public String stageName;
    /** The command id, and the packet type its answer comes with (0x5B). */
    public int raceId;
    public int raceType = 91;
    public boolean isRelay;
    public int relayRaceId;
    public int relayRaceType = 91;
    /** Whether a non-zero status fails a request that has no answer fields of its own. */
    public boolean checkResponse;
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

    /** Named command: the answer's fields (name:size) from the table; null for a typed request. */
    public String[] answerFields;
    /** Named command: the request's fields in put order. */
    public final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    /** Named command: the answer's fields, Integer for sizes 1, 2 and 4, else byte[]. */
    public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    public RequestListener callback;

    public BaseRequest(MmiManager manager) {
        this.manager = manager;
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = manager.listenerMgr instanceof ListenerManager ? (ListenerManager) manager.listenerMgr : null;
        this.stageName = getClass().getSimpleName();
    }

    /** A named command; a name the table does not hold throws IllegalArgumentException. */
    public BaseRequest(MmiManager manager, Context context, String name) {
        this(manager);
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("unknown command: " + name);
        }
        String[] entry = context.getResources().getStringArray(id);
        this.raceId = Integer.decode(entry[0]);
        this.answerFields = Arrays.copyOfRange(entry, 1, entry.length);
        this.stageName = name;
    }

    public void putByte(byte value, String field) {
        this.params.put(field, value);
    }

    public void putShort(String field, short value) {
        this.params.put(field, value);
    }

    public void putInt(int value, String field) {
        this.params.put(field, value);
    }

    public void putBytes(String field, byte[] value) {
        this.params.put(field, value);
    }

    /** An answer field: Integer for fields of 1, 2 or 4 bytes, else byte[]; null when absent. */
    public Object getValue(String field) {
        return this.values.get(field);
    }

    public byte[] getBytes(String field) {
        Object value = this.values.get(field);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /** A numeric answer field; a byte[] field is read little-endian. */
    public long getNumber(String field) {
        Object value = this.values.get(field);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        byte[] bytes = (byte[]) value;
        long out = 0;
        for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
            out = out << 8 | (bytes[i] & 0xFF);
        }
        return out;
    }

    /** The command's data after its id: a named command's params in put order. */
    protected byte[] payload() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : this.params.entrySet()) {
            Object value = entry.getValue();
            byte[] bytes;
            if (value instanceof Byte) {
                bytes = new byte[]{(Byte) value};
            } else if (value instanceof Short) {
                short s = (Short) value;
                bytes = new byte[]{(byte) s, (byte) (s >> 8)};
            } else if (value instanceof Integer) {
                int v = (Integer) value;
                bytes = new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
            } else if (value instanceof String) {
                bytes = ByteUtil.hexToBytes((String) value);
            } else {
                bytes = value == null ? new byte[0] : (byte[]) value;
            }
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    protected static byte[] key(int nvKey, byte[] value) {
        byte[] out = new byte[2 + (value == null ? 0 : value.length)];
        out[0] = (byte) nvKey;
        out[1] = (byte) (nvKey >> 8);
        if (value != null) {
            System.arraycopy(value, 0, out, 2, value.length);
        }
        return out;
    }

    /** Builds the command packet (relayed when isRelay) into queue and pending. */
    public void buildPacket() {
        byte[] body = this.payload();
        CommandPacket packet;
        if (!this.isRelay) {
            packet = new CommandPacket(body, (byte) 90, this.raceId);
        } else {
            byte[] inner = new CommandPacket(body, (byte) 90, this.relayRaceId).toBytes();
            byte[] relayed = new byte[inner.length + 2];
            if (this.manager.partner != null) {
                relayed[0] = this.manager.partner.firstByte;
                relayed[1] = this.manager.partner.secondByte;
            }
            System.arraycopy(inner, 0, relayed, 2, inner.length);
            packet = new CommandPacket(relayed, (byte) 90, this.raceId);
        }
        this.queue.offer(packet);
        this.pending.put(this.stageName, packet);
    }

    /**
     * Reads an answer (for a relay the partner's inner one) into the packet's status: a named
     * command reads its answer fields from byte 6 on and its "status" field decides; any other
     * request is decided by the status byte (when checkResponse).
     */
    public void onResponse(int raceId, byte[] packet, byte status, int raceType) {
        CommandPacket sent = this.pending.get(this.stageName);
        if (sent == null) {
            return;
        }
        if (this.answerFields == null) {
            sent.status = status == 0 || !this.checkResponse ? PacketStatus.Success : PacketStatus.Error;
            return;
        }
        int offset = 6;
        boolean ok = true;
        for (String field : this.answerFields) {
            int colon = field.lastIndexOf(':');
            String name = field.substring(0, colon);
            String sizeText = field.substring(colon + 1);
            boolean rest = "*".equals(sizeText);
            int size = rest ? packet.length - offset : Integer.parseInt(sizeText);
            if (size < 0 || offset + size > packet.length) {
                ok = false;
                break;
            }
            if (!rest && (size == 1 || size == 2 || size == 4)) {
                int value = 0;
                for (int i = size - 1; i >= 0; i--) {
                    value = value << 8 | (packet[offset + i] & 0xFF);
                }
                this.values.put(name, value);
            } else {
                this.values.put(name, Arrays.copyOfRange(packet, offset, offset + size));
            }
            offset += size;
        }
        Object result = this.values.get("status");
        sent.status = ok && (result == null || (Integer) result == 0) ? PacketStatus.Success : PacketStatus.Error;
    }

    /** Sends the first built packet and waits for its answer. */
    @Override
    public void start() {
        this.logger.d(this.stageName, "start");
        this.buildPacket();
        this.current = this.queue.poll();
        if (this.current == null) {
            return;
        }
        this.send();
        if (this.callback != null) {
            this.callback.onRequest(this);
        }
    }

    void send() {
        this.isWaitingResp = true;
        this.isRespSuccess = false;
        this.manager.transport.schedule(this);
        this.manager.startRspTimer();
    }

    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        return raceId == this.raceId && raceType == this.raceType;
    }

    /**
     * Hands the answer to onResponse with its status byte (6); success tells the callback. A
     * relay answer is read from byte 8 on.
     */
    public void parseResp(int raceId, byte[] packet, int raceType) {
        byte[] answer = packet;
        int id = raceId;
        if (this.isRelay && packet.length >= 8 + 6) {
            answer = Arrays.copyOfRange(packet, 8, packet.length);
            id = ByteUtil.toUInt16(answer[5], answer[4]);
        }
        this.onResponse(id, answer, answer.length > 6 ? answer[6] : (byte) -1, raceType);
        CommandPacket sent = this.pending.get(this.stageName);
        this.isRespSuccess = sent != null && sent.status == PacketStatus.Success;
        this.isWaitingResp = !this.isRespSuccess && sent != null && sent.status == PacketStatus.NotSend;
        if (this.isRespSuccess && this.callback != null) {
            this.callback.onResponse(this);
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

    /** High, as the MMI stages: the next request of the same manager ends the wait for this one's answer. */
    @Override
    public TxPriority getPriority() {
        return TxPriority.High;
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

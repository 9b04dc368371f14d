package com.lorvevel.libcommon;

import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import host.HostPacketListener;
import host.Transport;
import host.TxPacket;

import link.ConnectParams;

import lorvevel.device.control.CommonMgrListener;

import packet.CommandPacket;

import priority.TxPriority;

/**
 * The common queries every chip answers, used while a connection is set up: chip name, NVDM
 * version, device type and device role. Each is one RACE command (type 0x5A) scheduled on the
 * device's transport; the answer (type 0x5B, same id) carries a status byte at 6 (0 = success)
 * and the value from byte 7: the chip name as text, the others as one byte (the device type is
 * the index of a DeviceType). One query is in flight at a time; the others wait in order. With
 * stop-when-fail set, a failed or timed-out query drops the ones still waiting.
 */
public final class LorvevelCommonMgr implements HostPacketListener {
    /** The command ids of the four queries. The tree names no values for them; these are the SDK's. */
    public static final int RACE_GET_CHIP_NAME = 0x0301;
    public static final int RACE_GET_NVDM_VERSION = 0x0302;
    public static final int RACE_GET_DEVICE_TYPE = 0x0303;
    public static final int RACE_GET_DEVICE_ROLE = 0x0304;
    /** Name of this manager on the transport: its packet listener and its scheduler locker key. */
    public static final String TAG = "LorvevelCommonMgr";

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final String address;
    public final Transport transport;
    public final ConnectParams linkParams;
    public final Handler handler;
    public final ConcurrentHashMap<String, CommonMgrListener> listeners = new ConcurrentHashMap<>();
    public final ConcurrentLinkedQueue<Query> queue = new ConcurrentLinkedQueue<>();
    /** The query sent and not yet answered, or null. */
    public Query current;
    public boolean stopWhenFail;
    /** The chip family name (ChipType.getName()), pushed by the SDK manager on every getCommonControl. */
    public String chipType;

    public LorvevelCommonMgr(String address, Transport transport, ConnectParams linkParams, Handler handler) {
        this.address = address;
        this.transport = transport;
        this.linkParams = linkParams;
        this.handler = handler;
        transport.addPacketListener(TAG, this);
    }

    public void addListener(String tag, CommonMgrListener listener) {
        this.listeners.putIfAbsent(tag, listener);
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    /** Leaves the link: pending queries are dropped, the scheduler slot is freed and the listeners go. */
    public void destroy() {
        this.logger.d(TAG, "function = destroy()");
        synchronized (this) {
            this.queue.clear();
            this.current = null;
        }
        this.transport.unlockScheduler(TAG);
        this.transport.removePacketListener(TAG);
        this.listeners.clear();
    }

    public void setMgrStopWhenFail(boolean stopWhenFail) {
        this.stopWhenFail = stopWhenFail;
    }

    public void readChipName() {
        enqueue(new Query(RACE_GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING));
    }

    public void getNvdmVersion() {
        enqueue(new Query(RACE_GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION));
    }

    public void getDeviceType() {
        enqueue(new Query(RACE_GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE));
    }

    public void getDeviceRole() {
        enqueue(new Query(RACE_GET_DEVICE_ROLE, LorvevelMessageID.DEVICE_ROLE));
    }

    private void enqueue(Query query) {
        this.queue.add(query);
        sendNext();
    }

    private void sendNext() {
        Query next;
        synchronized (this) {
            if (this.current != null || (next = this.queue.poll()) == null) {
                return;
            }
            this.current = next;
        }
        this.logger.d(TAG, "function = send race id " + next.packet.raceId);
        this.transport.schedule(next);
    }

    @Override
    public boolean onHostPacketReceived(byte[] data) {
        Query query;
        synchronized (this) {
            query = this.current;
            if (query == null || data.length < 7 || data[1] != 0x5B
                    || (data[4] & 0xFF | (data[5] & 0xFF) << 8) != query.packet.raceId) {
                return false;
            }
            this.current = null;
        }
        this.transport.unlockScheduler(TAG);
        Object value = data[6] == 0 ? parse(query.packet.raceId, data) : null;
        finish(query, value != null ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, value);
        return true;
    }

    @Override
    public void onHostScheduleTimeout(TxPacket packet) {
        synchronized (this) {
            if (packet != this.current) {
                return;
            }
            this.current = null;
        }
        finish((Query) packet, LorvevelStatusCode.STATUS_TIMEOUT, null);
    }

    /** The value of a successful answer, or null when the answer is too short to hold it. */
    public static Object parse(int raceId, byte[] data) {
        if (raceId == RACE_GET_CHIP_NAME) {
            return new String(data, 7, data.length - 7, StandardCharsets.UTF_8);
        }
        if (data.length < 8) {
            return null;
        }
        if (raceId == RACE_GET_DEVICE_TYPE) {
            DeviceType[] types = DeviceType.values();
            return data[7] >= 0 && data[7] < types.length ? types[data[7]] : DeviceType.UNKNOWN;
        }
        return data[7];
    }

    private void finish(Query query, LorvevelStatusCode status, Object value) {
        this.logger.d(TAG, "state = race id " + query.packet.raceId + ": " + status + " " + value);
        if (status != LorvevelStatusCode.STATUS_SUCCESS && this.stopWhenFail) {
            this.queue.clear();
        }
        Runnable deliver = () -> {
            for (CommonMgrListener listener : this.listeners.values()) {
                listener.onResult(query.messageId, status, value);
            }
        };
        if (this.handler != null) {
            this.handler.post(deliver);
        } else {
            deliver.run();
        }
        sendNext();
    }

    /** One query: its command and the message id its answer is reported under. */
    public static final class Query implements TxPacket {
        public final CommandPacket packet;
        public final LorvevelMessageID messageId;

        Query(int raceId, LorvevelMessageID messageId) {
            this.packet = new CommandPacket(raceId);
            this.messageId = messageId;
        }

        @Override
        public TxPriority getPriority() {
            return TxPriority.Middle;
        }

        @Override
        public byte[] getData() {
            return this.packet.toBytes();
        }

        @Override
        public String getLockerKey() {
            return TAG;
        }
    }
}

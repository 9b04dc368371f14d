/*
 * Sends a six-byte set command carrying an on/off flag and a 16-bit value, then checks the
 * device's reply and passes the value on to every non-null listener. buildPacket queues the packet
 * and records it in pending under stageName. onResponse fetches it by that key and sets its
 * status, so buildPacket must run first for the same stage.
 */
package app.renmezo.command;

import java.util.Collection;

import mmi.MmiManager;
import com.lorvevel.libcommon.CommonUtils;
import util.ByteUtil;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;
import mmi.AncStatusListener;

public final class AutoPowerOffRequest extends BaseRequest {
    /**
     * Only its low byte is sent and compared with byte 7 of the reply, so 0x1A3 goes out and is
     * expected back as 0xA3.
     */
    public short commandId;
    public boolean enabled;
    /**
     * Sent as two bytes, low byte first: 300 gives payload[4] = 0x2C and payload[5] = 0x01, and
     * bits above 16 are dropped.
     */
    public int value;

    public AutoPowerOffRequest(MmiManager manager) {
        super(manager);
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[6];

        payload[0] = (byte) (commandId & 0xFF);
        payload[1] = 0;
        // Byte 3 is zero in both branches; only byte 2 carries the flag.
        if (enabled) {
            payload[2] = 1;
            payload[3] = 0;
        } else {
            payload[2] = 0;
            payload[3] = 0;
        }
        payload[4] = (byte) (value & 0xFF);
        payload[5] = (byte) ((value >> 8) & 0xFF);

        CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
        queue.offer(packet);
        pending.put(stageName, packet);
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
        CommandPacket packet = (CommandPacket) pending.get(stageName);
        // The length test guards the reads of bytes 6 to 8. A wrong band, a short reply or a
        // different echoed id marks the packet unsent and clears complete and RESPONSE_IDX.
        if (band != raceId || packetData.length < 9 ||
                (packetData[7] != (byte) (commandId & 0xFF) || packetData[8] != 0)) {
            packet.status = PacketStatus.NotSend;
            complete = false;
            RESPONSE_IDX = -1;
            return;
        }
        byte b = packetData[6];
        // A nonzero byte 6 is a device status: the packet is marked Error and RESPONSE_IDX reset,
        // but complete is left as it was.
        if (b != 0) {
            CommonUtils.logByteDebug(packetData[6], new StringBuilder("status= "), logger, stageName);
            packet.status = PacketStatus.Error;
            RESPONSE_IDX = -1;
            return;
        }
        packet.status = PacketStatus.Success;
        String message = "notifySetAutoPowerOffStatus: " + ByteUtil.byteToString(b);
        listenerManager.logger.d("LorvevelMmiListenerMgr", message);
        for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
                // Listeners are told the time that was set; no value from the reply is passed on.
                listener.onAutoPowerOffStatus(value);
            }
        }
    }
}

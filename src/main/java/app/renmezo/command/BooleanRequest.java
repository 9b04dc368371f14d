/*
 * Sends a three-byte command whose last byte is the enabled flag, accepts the reply only if it
 * matches the band and echoes a zero id, and then reports the flag through notifyTouchOnOff. The
 * packet is found again in pending by stageName, so buildPacket must run before onResponse.
 */
package app.renmezo.command;

import mmi.MmiManager;
import com.lorvevel.libcommon.CommonUtils;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;

public final class BooleanRequest extends BaseRequest {
    public boolean enabled;

    public BooleanRequest(MmiManager manager) {
        super(manager);
    }

    @Override
    public void buildPacket() {
        byte[] payload0 = new byte[3];
        payload0[0] = 0;
        payload0[1] = 0;
        payload0[2] = (byte) (enabled ? 1 : 0);
        CommandPacket packet = new CommandPacket(payload0, (byte) 90, raceId);
        queue.offer(packet);
        pending.put(stageName, packet);
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
        CommandPacket packet = (CommandPacket) pending.get(stageName);
        // Bytes 7 and 8 must both be zero, matching the first two payload bytes that were sent.
        if (band != raceId || packetData.length < 9 ||
                (packetData[7] != 0 || packetData[8] != 0)) {
            packet.status = PacketStatus.NotSend;
            complete = false;
            RESPONSE_IDX = -1;
            return;
        }
        // A nonzero status in byte 6 marks the packet Error and resets RESPONSE_IDX, leaving
        // complete unchanged.
        if (packetData[6] != 0) {
            CommonUtils.logByteDebug(packetData[6], new StringBuilder("status= "), logger, stageName);
            packet.status = PacketStatus.Error;
            RESPONSE_IDX = -1;
            return;
        }
        packet.status = PacketStatus.Success;
        // The flag that was sent is reported as 1 or 0, not a byte taken from the reply.
        listenerManager.notifyTouchOnOff(enabled?(byte) 1 : (byte) 0);
    }
}

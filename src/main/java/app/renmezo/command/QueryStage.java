package app.renmezo.command;

import mmi.MmiManager;
import com.lorvevel.libcommon.CommonUtils;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;
import util.ByteUtil;

/**
 * A 1568 MMI request on one setting id (value): variants 0-2 read it (0 advanced passthrough,
 * 1 auto power off, 2 in-ear detection), variant 3 writes the sidetone level (value, id 6). The
 * answer echoes the id at byte 7 with 0 at byte 8, byte 6 is the device status and the setting
 * follows from byte 9.
 */
public final class QueryStage extends BaseRequest {
    public final int variant;
    public short value;

    public QueryStage(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    public void buildPacket() {
        byte[] payload;
        if (variant == 3) {
            byte[] level = ByteUtil.shortToBytes(value);
            payload = new byte[]{6, 0, level[0], level[1]};
        } else {
            payload = new byte[]{(byte) (value & 0xFF), 0};
        }
        CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
        queue.offer(packet);
        pending.put(stageName, packet);
    }

    @Override
    public void onResponse(int raceId, byte[] packetData, byte status, int raceType) {
        LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
        CommandPacket packet = pending.get(stageName);
        byte id = variant == 3 ? 6 : (byte) (value & 0xFF);
        if (raceId != this.raceId || packetData.length < 10 || packetData[7] != id || packetData[8] != 0) {
            packet.status = PacketStatus.NotSend;
            return;
        }
        if (status != 0) {
            CommonUtils.logByteDebug(status, new StringBuilder("status= "), logger, stageName);
            packet.status = PacketStatus.Error;
            return;
        }
        packet.status = PacketStatus.Success;
        switch (variant) {
            case 0:
                listenerManager.notifyAdvancedPassthroughOnOff(packetData[9]);
                break;
            case 1:
                // enabled flag in bytes 9-10, the time in bytes 11-12, low byte first
                int time = packetData.length < 13 ? 0 : ByteUtil.toUInt16(packetData[12], packetData[11]);
                listenerManager.notifyAutoPowerOffStatus(packetData[9], time);
                break;
            case 2:
                listenerManager.notifyIrOnOff(packetData[9]);
                break;
            default:
                listenerManager.notifyStatusValue(value);
                break;
        }
    }
}

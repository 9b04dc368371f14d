/*
 * Requests a block of data of a given size and, when the reply reports exactly 12 bytes, copies
 * them out and hands them to every non-null listener. buildPacket overwrites raceId and raceType
 * before building the packet, so those fields keep the new values during the response stage.
 */
package app.renmezo.command;

import java.util.Collection;

import mmi.MmiManager;
import util.ByteUtil;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;
import mmi.AncStatusListener;

public final class DataReadRequest extends BaseRequest {
    /**
     * Narrowed to 16 bits when sent, so higher bits are lost.
     */
    public int size;

    public DataReadRequest(MmiManager manager) {
        super(manager);
    }

    @Override
    public void buildPacket() {
        byte[] sizePayload = ByteUtil.shortToBytes((short) size);

        // raceId must be set before the packet is built, because the constructor takes it.
        raceId = 2560;
        raceType = 91;
        CommandPacket packet = new CommandPacket(raceId);

        byte[] timeoutPayload = ByteUtil.shortToBytes((short) 1000);
        byte[] payload = new byte[4];

        // Requested size followed by the fixed value 1000
        payload[0] = sizePayload[0];
        payload[1] = sizePayload[1];
        payload[2] = timeoutPayload[0];
        payload[3] = timeoutPayload[1];
        packet.setPayload(payload);
        queue.offer(packet);
        pending.put(stageName, packet);
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        // The length comes from bytes 6 and 7, and the block itself starts at byte 8.
        short length = ByteUtil.bytesToShort(packetData[7], packetData[6]);
        LogUtil.logNamedShort("resp length: ", length, logger, stageName);

        CommandPacket packet = (CommandPacket) pending.get(stageName);

        // Any length other than 12 marks the packet unsent and leaves complete and RESPONSE_IDX
        // untouched. With 12, the copy reads bytes 8 to 19, so a reply shorter than 20 bytes makes
        // arraycopy throw.
        if (length != 12) {
            packet.status = PacketStatus.NotSend;
            return;
        }
        byte[] data = new byte[(int) length];
        System.arraycopy(packetData, 8, data, 0, data.length);

        complete = true;
        // Only this success path sets complete and sets RESPONSE_IDX to 0.
        RESPONSE_IDX = 0;
        packet.status = PacketStatus.Success;

        for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
                listener.onDataRead(data);
            }
        }
    }
}

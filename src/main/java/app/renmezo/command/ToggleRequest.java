/*
 * Sends a three-byte on/off command for a caller-chosen id and, when the reply echoes that id with
 * a zero status, reports the requested flag. Both variants build identical packets and make the
 * same checks. They differ only in the notifier called on success: variant 0 uses
 * notifyAdvancedPassthroughOnOff and any other value uses notifyIrOnOff.
 */
package app.renmezo.command;

import mmi.MmiManager;
import com.lorvevel.libcommon.CommonUtils;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;

public final class ToggleRequest extends BaseRequest {
    public final int variant;
    /**
     * Only the low byte is sent and matched against reply byte 7, while byte 1 and reply byte 8
     * must be zero. For example, id 0x0105 is sent and expected back as 0x05.
     */
    public short id;
    /**
     * Read in both buildPacket and onResponse, so changing it between the two reports a value
     * other than the one that was sent.
     */
    public boolean enabled;

    public ToggleRequest(MmiManager manager, int i) {
        super(manager);
        this.variant = i;
    }


    @Override
    public void buildPacket() {
        switch (variant) {
            case 0: {
                byte[] payload0 = new byte[3];
                // The payload is the low byte of id, then zero, then 1 or 0 for the flag.
                payload0[0] = (byte) (id & 0xFF);
                payload0[1] = 0;
                payload0[2] = (byte) (enabled ? 1 : 0);

                CommandPacket packet = new CommandPacket(payload0, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            default: {


                // This builds exactly the same bytes as case 0; only the success callback in
                // onResponse differs.
                byte[] payload0 = new byte[3];
                payload0[0] = (byte) (id & 0xFF);
                payload0[1] = 0;
                payload0[2] = (byte) (enabled ? 1 : 0);
                CommandPacket packet = new CommandPacket(payload0, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
        }
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        switch (variant) {
            case 0: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                // A wrong band, a reply under 9 bytes or a different echoed id marks the packet
                // unsent and clears complete and RESPONSE_IDX.
                if (band != raceId || packetData.length < 9 ||
                        (packetData[7] != (byte) (id & 0xFF) || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                // A nonzero status in byte 6 marks the packet Error and resets RESPONSE_IDX,
                // leaving complete unchanged.
                if (packetData[6] != 0) {
                    CommonUtils.logByteDebug(packetData[6], new StringBuilder("status= "), logger, stageName);
                    packet.status = PacketStatus.Error;
                    RESPONSE_IDX = -1;
                    break;
                }
                packet.status = PacketStatus.Success;
                // The reported value is the requested flag as 1 or 0, and no reply byte is passed
                // on.
                listenerManager.notifyAdvancedPassthroughOnOff(enabled ? (byte) 1 : (byte) 0);
                break;
            }
            default: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 9 ||
                        (packetData[7] != (byte) (id & 0xFF) || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                if (packetData[6] != 0) {
                    CommonUtils.logByteDebug(packetData[6], new StringBuilder("status= "), logger, stageName);
                    packet.status = PacketStatus.Error;
                    RESPONSE_IDX = -1;
                    break;
                }
                packet.status = PacketStatus.Success;
                // As in case 0, the requested flag is reported, here through notifyIrOnOff.
                listenerManager.notifyIrOnOff(enabled ? (byte) 1 : (byte) 0);
                break;
            }
        }
    }
}

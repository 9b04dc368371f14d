/*
 * Sets a share-mode-related value by sending a three-byte command whose last byte is mode, with
 * the leading id chosen by variant, and tells listeners once a matching reply arrives. Cases 0, 1
 * and the default read the device status from byte 6 and report the mode that was sent rather than
 * any reply byte. Case 2 uses a reply layout shifted by one byte and reports its status byte
 * instead. buildPacket must run before onResponse so that pending holds the packet under
 * stageName.
 */
package app.renmezo.command;

import java.util.Collection;

import mmi.MmiManager;
import com.lorvevel.libcommon.CommonUtils;
import util.ByteUtil;
import text.ErrorLogger;
import logging.LogUtil;
import packet.CommandPacket;
import packet.PacketStatus;
import mmi.AncStatusListener;

public final class ShareModeRequest extends BaseRequest {
    /**
     * Values 0 and 1 send ids 11 and 12, and value 2 sends 12 built as a short. Any other value
     * sends id 7.
     */
    public final int variant;
    /**
     * Must be set before buildPacket, which copies it into payload byte 2. Cases 0, 1 and the
     * default also pass it to listeners on success.
     */
    public byte mode;

    public ShareModeRequest(MmiManager manager, int i) {
        super(manager);
        this.variant = i;
    }

    @Override
    public void buildPacket() {
        switch (variant) {
            case 0: {
                byte[] payload0 = {11, 0, mode};
                CommandPacket packet = new CommandPacket(payload0, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 1: {
                byte[] payload0 = {12, 0, mode};
                CommandPacket packet = new CommandPacket(payload0, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 2: {
                byte[] data = ByteUtil.shortToBytes((short) 12);
                byte[] payload = new byte[3];
                // The first two bytes come from shortToBytes of 12 and byte 2 is mode, so this
                // payload is three bytes like the other cases.
                System.arraycopy(data, 0, payload, 0, 2);
                payload[2] = mode;
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            default: {
                byte[] payload = {7, 0, mode};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
        }
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        switch (variant)  {
            case 0: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                // Nine bytes cover the reads of bytes 6 to 8. A wrong band, a short reply or a
                // different echoed id marks the packet unsent and clears complete and
                // RESPONSE_IDX.
                if (band != raceId || packetData.length < 9 ||
                        (packetData[7] != 11 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                // A nonzero status in byte 6 marks the packet Error and resets RESPONSE_IDX, while
                // leaving complete alone.
                if (packetData[6] != 0) {
                    CommonUtils.logByteDebug(packetData[6], new StringBuilder("status= "), logger, stageName);
                    packet.status = PacketStatus.Error;
                    RESPONSE_IDX = -1;
                    break;
                }
                packet.status = PacketStatus.Success;
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        // Listeners get the mode field that was sent, not a byte from the reply.
                        listener.onProgramMode(mode);
                    }
                }
                break;
            }
            case 1: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 9 ||
                        (packetData[7] != 12 || packetData[8] != 0)) {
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
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        listener.onShareModeOnOff(mode);
                    }
                }
                break;
            }
            case 2: {
                String packetStr = ErrorLogger.formatBytes(packetData, "", new StringBuilder("resp packet: "));
                logger.d(stageName, packetStr);
                // A band mismatch or a module id other than 12 ends handling before the pending
                // packet is fetched, so its status is left unchanged.
                if (band != raceId) {
                    break;
                }

                // Here the id sits in bytes 6 and 7 and the status in byte 8, one place later than
                // the status byte in the other cases.
                short module = ByteUtil.bytesToShort(packetData[7], packetData[6]);
                LogUtil.logNamedShort("module id = ", module, logger, stageName);
                if (module != 12) {
                    break;
                }
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                byte status1 = packetData[8];
                if (status1 != 0) {
                    CommonUtils.logByteDebug(packetData[8], new StringBuilder("status= "), logger, stageName);
                    packet.status = PacketStatus.Error;
                    RESPONSE_IDX = -1;
                    break;
                }
                // No branch of this method sets complete to true; only the failure paths change
                // it.
                packet.status = PacketStatus.Success;

                String message = "notifySetShareModeStatus: status= " + ByteUtil.byteToString(status1);
                listenerManager.logger.d("LorvevelMmiListenerMgr", message);
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        // status1 is always zero at this point, because any other value broke out
                        // above.
                        listener.onShareModeStatus(status1);
                    }
                }

                break;
            }

            default: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                // These are the same checks as case 0, but the echoed id must be 7.
                if (band != raceId || packetData.length < 9 ||
                        (packetData[7] != 7 || packetData[8] != 0)) {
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
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        listener.onShareModeState(mode);
                    }
                }
                break;
            }
        }
    }
}

/*
 * Queries one of several device settings with a two-byte command and routes the value in the reply
 * to a callback chosen by variant. variant is fixed at construction, so buildPacket and onResponse
 * always take matching branches and each branch expects back the id it sent. Cases 0, 1, 3, 4 and
 * the default check the echoed id in bytes 7 and 8 and use the len argument as the success test.
 * Case 2 reads a module id and a status from a shifted layout. A single value from byte 9, or a
 * short from bytes 9 and 10, is passed on.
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

public final class ModeRequest extends BaseRequest {
    /**
     * Selects both the command id sent and the reply handling. Values outside 0 to 4 take the
     * default branch, which sends id 0.
     */
    public final int variant;
    public ModeRequest(MmiManager manager, int i) {
        super(manager);
        this.variant = i;
    }

    @Override
    public void buildPacket() {
        // Every branch queues its packet and records it under stageName, so onResponse finds it
        // by the same key. A later request with the same name replaces the earlier entry.
        switch (variant) {
            case 0: {
                // The id goes in the first byte and zero in the second, and the reply must echo
                // both in bytes 7 and 8.
                byte[] payload = {0xb, 0};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 1: {
                byte[] payload = {12, 0};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 2: {
                // The payload is built by ByteUtil.shortToBytes rather than a literal, and case 2
                // of onResponse reads the id back as a short from bytes 6 and 7.
                byte[] payload = ByteUtil.shortToBytes((short) 12);
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 3: {
                byte[] payload = {6, 0};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            case 4: {
                byte[] payload = {7, 0};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
            default: {
                byte[] payload = {0, 0};
                CommandPacket packet = new CommandPacket(payload, (byte) 90, raceId);
                queue.offer(packet);
                pending.put(stageName, packet);
                break;
            }
        }
    }

    @Override
    public void onResponse(int band, byte[] packetData, byte len, int status) {
        // The switch follows the same variant as buildPacket, so each case checks for the id its
        // own branch sent.
        switch (variant) {
            case 0: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                // At least 10 bytes are required so that byte 9, where the value sits, can be
                // read. A wrong band, a short reply or a different echoed id marks the packet
                // unsent and clears complete and RESPONSE_IDX.
                if (band != raceId || packetData.length < 10 ||
                        (packetData[7] != 11 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                // In these cases the len argument, not reply byte 6, decides success. Any nonzero
                // len marks the packet unsent without changing complete or RESPONSE_IDX.
                if (len != 0) {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
                packet.status = PacketStatus.Success;
                complete = true;

                // The byte is passed on as read and is signed, so 0xFF reaches listeners as -1.
                byte mode = packetData[9];
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        listener.onProgramMode(mode);
                    }
                }
                break;
            }
            case 1: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 10 ||
                        (packetData[7] != 12 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                if (len != 0) {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
                packet.status = PacketStatus.Success;
                complete = true;

                byte mode = packetData[9];
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        listener.onShareModeOnOff(mode);
                    }
                }
                break;
            }
            case 2: {
                // This case formats and logs the packet directly instead of going through
                // LogUtil.logPacket.
                String packetStr = ErrorLogger.formatBytes(packetData, "", new StringBuilder("resp packet: "));
                logger.d(stageName, packetStr);
                // On a band mismatch or a different module id, the handler returns without looking
                // up the pending packet, whose status stays as before.
                if (band != raceId) {
                    break;
                }

                // The module id spans bytes 6 and 7, using the same argument order that case 3
                // uses for its little-endian level, so 12 must arrive in byte 6 with zero in byte
                // 7.
                short module = ByteUtil.bytesToShort(packetData[7], packetData[6]);
                LogUtil.logNamedShort("module id = ", module, logger, stageName);
                if (module != 12) {
                    break;
                }
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                // In this layout byte 8 holds the status. A nonzero value marks the packet Error
                // and resets RESPONSE_IDX, leaving complete as it is.
                byte status1 = packetData[8];
                if (status1 != 0) {
                    CommonUtils.logByteDebug(packetData[8], new StringBuilder("status= "), logger, stageName);
                    packet.status = PacketStatus.Error;
                    RESPONSE_IDX = -1;
                    break;
                }



                packet.status = PacketStatus.Success;
                byte mode = packetData[9];
                // Success here leaves complete unchanged, whereas cases 0, 1, 3 and 4 set it to
                // true.
                listenerManager.notifyShareModeState(mode);

                break;
            }
            case 3: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 10 ||
                        (packetData[7] != 6 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                if (len != 0) {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
                packet.status = PacketStatus.Success;
                complete = true;

                // Level is a little-endian short at offset 9
                byte[] levelBytes = new byte[2];
                // For example, byte 9 = 0x34 and byte 10 = 0x12 give a level of 0x1234, which is
                // 4660. The length check only guarantees byte 9, so a reply of exactly 10 bytes
                // makes this copy throw.
                System.arraycopy(packetData, 9, levelBytes, 0, levelBytes.length);
                short level = ByteUtil.bytesToShort(levelBytes[1], levelBytes[0]);
                listenerManager.notifyStatusValue(level);
                break;
            }
            case 4: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 10 ||
                        (packetData[7] != 7 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                if (len != 0) {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
                packet.status = PacketStatus.Success;
                complete = true;
                byte mode = packetData[9];
                for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
                    if (listener != null) {
                        listener.onShareModeState(mode);
                    }
                }
                break;


            }
            default: {
                LogUtil.logPacket(packetData, "", new StringBuilder("resp packet: "), logger, stageName);
                CommandPacket packet = (CommandPacket) pending.get(stageName);
                if (band != raceId || packetData.length < 10 ||
                        (packetData[7] != 0 || packetData[8] != 0)) {
                    packet.status = PacketStatus.NotSend;
                    complete = false;
                    RESPONSE_IDX = -1;
                    break;
                }
                if (len != 0) {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
                packet.status = PacketStatus.Success;
                // The default branch hands the byte to notifyTouchOnOff and, like case 2, does not
                // set complete.
                byte mode = packetData[9];
                listenerManager.notifyTouchOnOff(mode);
                break;
            }
        }
    }
}

package fota1562stage;

import fota1562.Lorvevel1562FotaMgr;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import packet.CommandPacket;

import java.nio.charset.StandardCharsets;

/**
 * Asks one earbud (by role id) for something the update needs. Mode 0 firmware version (answer
 * [status, role, length, text]), 1 battery level ([status, role, percent]; below the update's
 * threshold the update stops), 2 FOTA state ([status, role, state LE]), 3 FOTA partition
 * ([status, role, address LE 4, size LE 4]), 4 which side the agent is (no role; answer
 * [status, channel], 1 = right).
 */
public class Race1562QueryStage extends Race1562Stage {
    public static final int VERSION = 0;
    public static final int BATTERY = 1;
    public static final int STATE = 2;
    public static final int PARTITION = 3;
    public static final int AGENT_CHANNEL = 4;

    public final byte role;
    public final int mode;

    public Race1562QueryStage(Lorvevel1562FotaMgr manager, byte role, int mode) {
        super(manager);
        this.role = role;
        this.mode = mode;
        switch (mode) {
            case VERSION:
                this.raceId = ID_VERSION;
                this.stageId = FotaImage.QueryVersion;
                break;
            case BATTERY:
                this.raceId = ID_BATTERY;
                this.stageId = FotaImage.QueryBattery;
                this.errorCode = FotaPartition.BATTERY_LOW;
                break;
            case STATE:
                this.raceId = ID_STATE_QUERY;
                this.stageId = FotaImage.QueryState;
                break;
            case PARTITION:
                this.raceId = ID_PARTITION_QUERY;
                this.stageId = FotaImage.QueryPartition;
                this.errorCode = FotaPartition.PARTITION_NOT_FOUND;
                break;
            default:
                this.raceId = ID_AGENT_CHANNEL;
                this.stageId = FotaImage.CheckAgentChannel;
                break;
        }
        this.tag = getClass().getSimpleName() + "_" + stageId + "_" + role;
    }

    @Override
    protected void genCmds() {
        if (mode == AGENT_CHANNEL) {
            cmdQueue.offer(new CommandPacket(new byte[0], (byte) 0x5A, raceId));
        } else {
            cmdQueue.offer(roleCmd(raceId, role));
        }
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        switch (mode) {
            case VERSION: {
                if (frame.length < 9) {
                    return;
                }
                int length = Math.min(frame[8] & 255, frame.length - 9);
                if (length == 0) {
                    // no device in this role
                    return;
                }
                String version = new String(frame, 9, length, StandardCharsets.US_ASCII);
                logger.d(tag, "version: " + version);
                manager.listenerMgr.notifyVersion(roleOf(role), version);
                return;
            }
            case BATTERY:
                if (frame.length >= 9) {
                    int level = frame[8] & 255;
                    logger.d(tag, "battery: " + level);
                    if (level < manager.batteryThreshold) {
                        errorOccurred = true;
                    }
                }
                return;
            case STATE:
                if (frame.length >= 10) {
                    int state = (frame[8] & 255) | (frame[9] & 255) << 8;
                    logger.d(tag, String.format("state %04X", state));
                    manager.listenerMgr.notifyState(roleOf(role), stateCode(state));
                }
                return;
            case PARTITION:
                if (frame.length < 16) {
                    errorOccurred = true;
                    return;
                }
                flashAddress = readLe32(frame, 8);
                partitionSize = readLe32(frame, 12);
                logger.d(tag, String.format("partition %08X, size %d", flashAddress, partitionSize));
                return;
            default:
                if (frame.length >= 8) {
                    manager.listenerMgr.notifyAgentChannel(frame[7] == 1);
                }
        }
    }
}

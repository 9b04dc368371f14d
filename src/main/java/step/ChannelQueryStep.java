package step;

import constant.FotaError;
import constant.FotaStage;
import fota.ListenerEntry;
import fota.RaceFotaManager;
import packet.CommandPacket;
import role.FotaRole;
import stage.BaseStage;

import java.nio.charset.StandardCharsets;

/**
 * Queries one earbud (by role id) for its firmware version (mode 0: answer [status, role, length,
 * text]) or its battery level (mode 1: answer [status, role, percent]). A version goes to every
 * listener entry (onInfo); a battery below the update's threshold stops the update.
 */
public class ChannelQueryStep extends BaseStage {
    public final byte role;
    public final int mode;

    public ChannelQueryStep(RaceFotaManager manager, byte role, int mode) {
        super(manager);
        this.role = role;
        this.mode = mode;
        this.raceId = mode == 0 ? ID_VERSION : ID_BATTERY;
        this.stageEnum = mode == 0 ? FotaStage.QueryVersion : FotaStage.QueryBattery;
        this.tag = getClass().getSimpleName() + (mode == 0 ? "_Version_" : "_Battery_") + role;
    }

    @Override
    protected void genCmds() {
        CommandPacket cmd = new CommandPacket(new byte[]{role}, (byte) 0x5A, raceId);
        cmd.address = new byte[]{role};
        cmdQueue.offer(cmd);
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        if (mode == 0) {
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
            if (role == FotaRole.AGENT.getId()) {
                manager.agentFwTag = version;
            } else {
                manager.partnerFwTag = version;
            }
            for (Object entry : manager.callback.listeners.values()) {
                if (entry != null) {
                    ((ListenerEntry) entry).onInfo(role, version);
                }
            }
        } else if (frame.length >= 9) {
            int level = frame[8] & 255;
            logger.d(tag, "battery: " + level);
            if (level < manager.batteryThreshold) {
                errorOccurred = true;
                errorCode = FotaError.BATTERY_LOW;
            }
        }
    }
}

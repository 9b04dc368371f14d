package commit;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;
import fota2.FotaError;

/**
 * A per-role query of an AB1568 update: kind 0 the firmware version (0x1C07), given to
 * notifyAgentInfo / notifyPartnerInfo; kind 1 the battery level (0x1C0B), given to
 * notifyBatteryStatus2. A level below the run's battery threshold stops the update (BATTERY_LOW).
 */
public final class CommandStage extends FotaStage {
    public final byte role;
    public final int kind;

    public CommandStage(FotaController controller, byte role, int kind) {
        super(controller);
        this.role = role;
        this.kind = kind;
        this.expectedRaceId = kind == 1 ? QueryStage.ID_BATTERY : QueryStage.ID_VERSION;
        this.logTag = (kind == 1 ? "FotaStage_Battery_" : "FotaStage_Version_") + role;
    }

    @Override
    public void buildCommands() {
        sentCmds.put(logTag, QueryStage.command(new byte[]{role}, expectedRaceId, 0));
        cmdQueue.offer(sentCmds.get(logTag));
        totalCount = 1;
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(logTag);
        // The answer carries the role it is for: [status, role, ...]
        if (packet.isDone() || data.length < 8 || data[7] != role) {
            return false;
        }
        packet.markDone();
        completedCount = 1;
        if (status != 0) {
            hasError = true;
            return true;
        }
        if (kind == 1) {
            int level = data[8] & 255;
            controller.notifyBatteryStatus2(role, level);
            if (level < controller.getBatteryThreshold()) {
                hasError = true;
                errorState = FotaError.BATTERY_LOW;
            }
        } else {
            // [status, role, length, text...]
            int length = Math.min(data[8] & 255, data.length - 9);
            byte[] info = java.util.Arrays.copyOfRange(data, 9, 9 + length);
            if (role == 0) {
                controller.notifyAgentInfo(info);
            } else {
                controller.notifyPartnerInfo(info);
            }
        }
        return true;
    }
}

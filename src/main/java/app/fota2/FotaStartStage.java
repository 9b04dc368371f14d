/*
 * Opens a FOTA session. buildCommands queues one race id 0x1C08 command carrying a mode byte and
 * the fota type value from the controller's fast or normal settings, and sets
 * CommandPacket.fotaActive. The response, matched on race type 0x5D, marks the command done on
 * status 0 and clears fotaActive otherwise.
 */
package app.fota2;

import fota2.FotaController;
import packet.CommandPacket;

/**
 * FOTA step 00 — Start.
 */
public final class FotaStartStage extends FotaStage {

    public final boolean fastMode;

    /**
     * @param controller FOTA controller
     * @param fastMode   selects the mode byte and settings sent with the start command
     */
    public FotaStartStage(FotaController controller, boolean fastMode) {
        super(controller);
        expectedRaceId = 0x1C08;
        this.fastMode = fastMode;
        expectedRaceType = 0x5D;
        logTag = "FotaStage_00_Start";
    }

    @Override
    public final void buildCommands() {
        logger.d("", "fota_step = FOTA Start");
        boolean fast = fastMode;
        FotaController controller = this.controller;
        byte value;
        int mode;
        if (fast) {
            value = (byte) controller.getFastModeSettings().fotaType.getValue();
            mode = 3;
        } else {
            value = (byte) controller.getNormalModeSettings().fotaType.getValue();
            mode = 1;
        }

        // Example payloads: fast mode sends {3, fast fotaType value}; normal mode sends {1, normal
        // fotaType value}.
        CommandPacket packet = QueryStage.command(new byte[]{(byte) mode, value}, 0x1C08, 0);

        CommandPacket.fotaActive = true;

        cmdQueue.offer(packet);
        sentCmds.put(logTag, packet);
    }

    @Override
    public final boolean handleStageResponse(byte[] data, byte status, int raceType) {
        // Once the command is done, later responses return false and are treated as duplicates. A
        // failing status is still accepted but leaves the command unfinished, so isCompleted stays
        // false.
        CommandPacket p = (CommandPacket) sentCmds.get(logTag);
        if (p.isDone()) {
            return false;
        }
        if (status == 0) {
            p.markDone();
        } else {
            CommandPacket.fotaActive = false;
        }
        return true;
    }
}

package app.fota2;

import fota2.FotaController;
import fota2.FotaError;
import packet.CommandPacket;

/**
 * FOTA step 06 — Cancel.
 * <p>
 * Tells the target to abort the FOTA session and reports a user cancel
 * once the target confirms.
 * </p>
 */
public final class FotaCancelStage extends FotaStage {

    public final boolean fastMode;

    /**
     * @param controller owning FotaController
     * @param fastMode   selects the mode byte sent with the cancel command
     */
    public FotaCancelStage(FotaController controller, boolean fastMode) {
        super(controller);
        expectedRaceId = 0x1C03;
        this.fastMode = fastMode;
        // Shorter than the 9000 ms default.
        timeoutMs = 3000;
        logTag = "FotaStage_06_Cancel";
    }

    @Override
    public final void buildCommands() {
        logger.d("", "fota_step = FOTA Cancel");
        boolean fast = fastMode;
        int modeByte;
        if (fast) {
            modeByte = 3;
        } else {
            modeByte = 1;
        }

        // The mode byte matches the start stage: 3 for fast, 1 for normal.
        CommandPacket packet = QueryStage.command(new byte[]{7, (byte) modeByte, 0}, 0x1C03, 0);
        cmdQueue.offer(packet);
        sentCmds.put(logTag, packet);
    }

    @Override
    public final boolean handleStageResponse(byte[] data, byte status, int raceType) {
        // A failed status leaves the command unfinished, so isRetryUpToLimit requeues it.
        if (status != 0) {
            return false;
        }

        CommandPacket p = (CommandPacket) sentCmds.get(logTag);
        if (p.isDone()) {
            return false;
        }

        CommandPacket.fotaActive = false;
        p.markDone();

        // Reported only once, on the first successful response, because later responses see the
        // command as done.
        controller.notifyError(FotaError.USER_CANCELED);
        return true;
    }
}

package racestep;

import constant.FotaStage;
import fota.FotaStartTask;
import fota.RaceFotaManager;
import model.DualAction;
import model.SingleAction;
import packet.CommandPacket;
import role.FotaRole;
import stage.BaseStage;

/**
 * The one-command steps of the RACE update, by kind: 0 inquiry (answer [status, flash allowed]),
 * 1 and 6 read the FOTA state and choose what comes next (single / TWS), 2 and 5 the partition
 * query (answer [status, count, (address LE 4, size LE 4) x count]), 3 commit, 4 agent channel,
 * 7 TWS start transaction, 9 TWS commit. With configure the step sets its own id and name (kinds
 * 0, 1, 2 and 6); otherwise the caller sets them.
 */
public class ResumeStep extends BaseStage {
    public final int kind;

    public ResumeStep(RaceFotaManager manager, int kind) {
        this(manager, kind, true);
    }

    public ResumeStep(RaceFotaManager manager, int kind, boolean configure) {
        super(manager);
        this.kind = kind;
        if (configure) {
            switch (kind) {
                case 0:
                    this.raceId = ID_INQUIRY;
                    this.respType = (byte) 0x5B;
                    this.stageEnum = FotaStage.InquiryFota;
                    this.tag = "20_InquiryFota";
                    break;
                case 1:
                case 6:
                    this.raceId = ID_STATE_QUERY;
                    this.stageEnum = FotaStage.QueryState;
                    this.tag = kind == 1 ? "11_QueryState" : "21_TwsQueryState";
                    break;
                case 2:
                    this.raceId = isDual ? ID_TWS_PARTITION_QUERY : ID_PARTITION_QUERY;
                    this.respType = isDual ? (byte) 0x5D : (byte) 0x5B;
                    this.stageEnum = isDual ? FotaStage.TwsQueryPartition : FotaStage.QueryPartition;
                    this.tag = "11_QueryPartition";
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void genCmds() {
        byte[] payload;
        switch (kind) {
            case 1:
            case 6:
                payload = new byte[]{FotaRole.AGENT.getId()};
                break;
            case 2:
            case 5:
                payload = new byte[]{(byte) partitionIndex};
                break;
            default:
                payload = new byte[0];
                break;
        }
        cmdQueue.offer(new CommandPacket(payload, (byte) 0x5A, raceId));
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        switch (kind) {
            case 0:
                manager.flashAllowed = frame.length > 7 && frame[7] != 0;
                logger.d(tag, "flash allowed: " + manager.flashAllowed);
                break;
            case 1:
            case 6:
                if (frame.length >= 10) {
                    manager.fwState = (frame[8] & 255) | (frame[9] & 255) << 8;
                }
                if (kind == 1) {
                    resumeSingle(manager.fwState);
                } else {
                    manager.notifyDualAction(manager.fwState == STATE_TWS_PROGRAMMED ? DualAction.TwsCommit : DualAction.StartFota);
                }
                break;
            case 2:
            case 5: {
                int count = frame.length > 7 ? frame[7] & 255 : 0;
                int at = 8 + 8 * Math.min(partitionIndex, Math.max(count - 1, 0));
                if (count > 0 && frame.length >= at + 8) {
                    flashAddress = readLe32(frame, at);
                    fotaSize = readLe32(frame, at + 4);
                    logger.d(tag, String.format("partition %08X, %d bytes", flashAddress, fotaSize));
                }
                break;
            }
            case 4:
                logger.d(tag, "agent channel: " + (frame.length > 7 ? (frame[7] == 0 ? "left" : "right") : "?"));
                break;
            default:
                break;
        }
    }

    /**
     * Single update: a step in the middle of an update only records the state. As the last step,
     * a programmed state means the image waits for its commit; an unprogrammed one after a commit
     * means the device came back with the new firmware; otherwise the update starts.
     */
    private void resumeSingle(int state) {
        if (!manager.stageQueue.isEmpty()) {
            manager.actingSingleAction = SingleAction.StartFota;
            return;
        }
        if (manager.doingCommit) {
            if (state != STATE_PROGRAMMED) {
                manager.running = false;
                manager.doingCommit = false;
                manager.agentPath = null;
                manager.actingSingleAction = SingleAction.UNKNOWN;
                manager.fotaControl.notifyDeviceRebooted();
            }
            return;
        }
        if (state == STATE_PROGRAMMED) {
            manager.actingSingleAction = SingleAction.Commit;
            CommandPacket.fotaActive = false;
            manager.fotaControl.notifyTransferCompleted();
        } else if (manager.actingSingleAction != SingleAction.StartFota && manager.flashAllowed && manager.agentPath != null) {
            manager.actingSingleAction = SingleAction.StartFota;
            manager.handler.post(new FotaStartTask(manager, 0));
        }
    }
}

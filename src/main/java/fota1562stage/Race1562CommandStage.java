package fota1562stage;

import fota1562.Lorvevel1562FotaMgr;
import fota1562types.DualState;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import packet.CommandPacket;
import role.FotaRole;

import java.io.IOException;

/**
 * The one-command steps of an AB1562 update. START opens the transfer (0x1C08 [1 single | 3 TWS,
 * 0]); INTEGRITY has each device check what was written ([role, address, length, crc32 of the
 * image], status 0 when its flash region matches); STATE writes the device's FOTA state once the
 * image is checked ([role, state LE], 0x0222 single / 0x0322 TWS) and reports its code; COMMIT
 * has the device switch to the new image and reboot (0x1C02 [role] single, 0x1C11 TWS), which
 * sets Race1562Stage.completed.
 */
public class Race1562CommandStage extends Race1562Stage {
    public static final int START = 0;
    public static final int INTEGRITY = 1;
    public static final int STATE = 2;
    public static final int COMMIT = 3;

    public final int mode;

    public Race1562CommandStage(Lorvevel1562FotaMgr manager, int mode) {
        super(manager);
        this.mode = mode;
        switch (mode) {
            case START:
                this.raceId = ID_START;
                this.stageId = FotaImage.StartFota;
                break;
            case INTEGRITY:
                this.raceId = ID_INTEGRITY;
                this.stageId = FotaImage.CheckIntegrity;
                this.errorCode = FotaPartition.INTEGRITY_CHECK_FAIL;
                this.timeout = 15000;
                break;
            case STATE:
                this.raceId = ID_STATE_WRITE;
                this.stageId = FotaImage.UpdateState;
                break;
            default:
                this.raceId = isDual ? ID_TWS_COMMIT : ID_COMMIT;
                this.stageId = isDual ? FotaImage.TwsCommit : FotaImage.Commit;
                this.errorCode = FotaPartition.COMMIT_FAIL;
                this.timeout = 15000;
                break;
        }
        this.tag = getClass().getSimpleName() + "_" + stageId;
    }

    private int state() {
        return isDual ? STATE_TWS_READY : STATE_READY;
    }

    @Override
    protected void genCmds() throws IOException {
        switch (mode) {
            case START:
                cmdQueue.offer(new CommandPacket(new byte[]{(byte) (isDual ? 3 : 1), 0}, (byte) 0x5A, raceId));
                return;
            case INTEGRITY:
                for (byte role : roles()) {
                    byte[] image = image(role);
                    byte[] extra = new byte[8];
                    System.arraycopy(le32(image.length), 0, extra, 0, 4);
                    System.arraycopy(le32((int) crc32(image)), 0, extra, 4, 4);
                    cmdQueue.offer(storageCmd(raceId, role, flashAddress, extra));
                }
                return;
            case STATE:
                for (byte role : roles()) {
                    cmdQueue.offer(roleCmd(raceId, role, (byte) state(), (byte) (state() >> 8)));
                }
                return;
            default:
                if (isDual) {
                    cmdQueue.offer(new CommandPacket(new byte[0], (byte) 0x5A, raceId));
                } else {
                    // answered [status] alone: any answer of its id is this command's
                    CommandPacket commit = roleCmd(raceId, FotaRole.AGENT.getId());
                    commit.address = null;
                    cmdQueue.offer(commit);
                }
        }
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        if (mode == STATE) {
            manager.listenerMgr.notifyState(roleOf(cmd.address[0]), stateCode(state()));
        } else if (mode == COMMIT) {
            logger.d(tag, "commit accepted, the device reboots");
            completed = true;
            // the link drops with the reboot; it is reopened to read the new state
            manager.mNeedRestartProc = true;
            if (isDual) {
                manager.mDualState = DualState.COMMITTING;
            }
        }
    }
}

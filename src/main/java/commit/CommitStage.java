package commit;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The keep-alive ping of an AB1568 update (0x1C0C). The manager's ping timer sends one every 9 s
 * while a run is active, numbered by pingCount (reset when the timer starts).
 */
public final class CommitStage extends FotaStage {
    public static final AtomicInteger pingCount = new AtomicInteger(0);

    public CommitStage(FotaController controller) {
        super(controller);
        this.expectedRaceId = QueryStage.ID_PING;
        this.logTag = "FotaStage_Ping";
    }

    /** The next ping's bytes. */
    public static byte[] nextPing() {
        return QueryStage.command(new byte[]{(byte) pingCount.incrementAndGet()}, QueryStage.ID_PING, 0).toBytes();
    }

    @Override
    public void buildCommands() {
        sentCmds.put(logTag, QueryStage.command(new byte[]{(byte) pingCount.incrementAndGet()}, expectedRaceId, 0));
        cmdQueue.offer(sentCmds.get(logTag));
        totalCount = 1;
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(logTag);
        if (packet.isDone()) {
            return false;
        }
        packet.markDone();
        completedCount = 1;
        return true;
    }
}

package step;

import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The keep-alive of a running update: every ping timer tick sends the FOTA ping ([count]) straight
 * to the link, outside the stage queue, so the device does not time the update out.
 */
public final class PingCounterStep {
    public static final AtomicInteger counter = new AtomicInteger();

    private PingCounterStep() {
    }

    public static void ping(RaceFotaManager manager) {
        int count = counter.incrementAndGet();
        manager.logger.d("LorvevelRaceFotaMgr", "ping " + count);
        manager.transport.send(new CommandPacket(new byte[]{(byte) count}, (byte) 0x5A, BaseStage.ID_PING).toBytes());
    }
}

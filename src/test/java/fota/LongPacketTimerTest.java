package fota;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The AB1568 background-mode timer: its owner hears of a silent batch once, unless it is stopped first. */
public class LongPacketTimerTest {
    @Test
    public void firesOnceUnlessInterrupted() throws Exception {
        AtomicInteger timeouts = new AtomicInteger();
        LongPacketTimer.Owner owner = timeouts::incrementAndGet;

        LongPacketTimer stopped = new LongPacketTimer(owner, 1);
        stopped.start();
        stopped.interrupt();
        stopped.join();
        assertEquals(0, timeouts.get());

        LongPacketTimer running = new LongPacketTimer(owner, 2);
        running.start();
        running.join();
        assertEquals(1, timeouts.get());
    }
}

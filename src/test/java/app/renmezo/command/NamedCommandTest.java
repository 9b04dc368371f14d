/*
 * Builds a named command request and checks the bytes of its queued packet. It then feeds the
 * request a response and checks the parsed field and that the listener fired once.
 */
package app.renmezo.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.command.RequestListener;
import java.util.concurrent.atomic.AtomicInteger;
import mmi.MmiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A named command: id and answer fields from race_commands.xml, params sent in put order. */
@RunWith(RobolectricTestRunner.class)
public class NamedCommandTest {
    @Test
    public void sendsParamsInPutOrderAndReadsTheAnswer() {
        BaseRequest req = new BaseRequest(new MmiManager(), RuntimeEnvironment.getApplication(), "RENMEZO_GET_BIS_STATE");
        // putByte takes the value and then the name; putShort takes the name and then the value.
        req.putByte((byte) 7, "a");
        req.putShort("b", (short) 0x0102);
        AtomicInteger answered = new AtomicInteger();
        req.callback = new RequestListener() {
            @Override
            public void onResponse(BaseRequest request) {
                answered.incrementAndGet();
            }
        };

        req.buildPacket();
        // After 5 and 0x5A come the length 5 as two little-endian bytes, the id 0x2D02 as 02 2D,
        // then a = 7 and b = 0x0102 as 02 01. The length counts the two id bytes plus the three
        // param bytes.
        assertArrayEquals(new byte[]{5, 0x5A, 5, 0, 0x02, 0x2D, 7, 2, 1}, req.queue.peek().toBytes());

        req.parseResp(0x2D02, new byte[]{5, 0x5B, 4, 0, 0x02, 0x2D, 0, 3}, 0x5B);
        assertTrue(req.isRespSuccess);
        assertEquals(3L, req.getNumber("stateType"));
        assertEquals(1, answered.get());
    }
}

package app.renmezo.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A named command: id and answer fields from race_commands.xml, params sent in put order. */
@RunWith(RobolectricTestRunner.class)
public class NamedCommandTest {
    // BaseRequest and MmiManager stay on not-built.txt until the MMI hubs build; they are reached
    // by name so that this test runs as soon as they do.
    @Test
    public void sendsParamsInPutOrderAndReadsTheAnswer() throws Exception {
        Class<?> mgrType;
        Class<?> reqType;
        Class<?> listenerType;
        try {
            mgrType = Class.forName("mmi.MmiManager");
            reqType = Class.forName("app.renmezo.command.BaseRequest");
            listenerType = Class.forName("device.command.RequestListener");
        } catch (ClassNotFoundException e) {
            assumeTrue("MmiManager is not built yet", false);
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        Object req = reqType.getConstructor(mgrType, Context.class, String.class)
                .newInstance(mgrType.getConstructor().newInstance(), context, "RENMEZO_GET_BIS_STATE");
        reqType.getMethod("putByte", byte.class, String.class).invoke(req, (byte) 7, "a");
        reqType.getMethod("putShort", String.class, short.class).invoke(req, "b", (short) 0x0102);
        AtomicInteger answered = new AtomicInteger();
        reqType.getField("callback").set(req, Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                (proxy, method, args) -> method.getName().equals("onResponse") ? answered.incrementAndGet() : null));

        reqType.getMethod("buildPacket").invoke(req);
        Object packet = ((Queue<?>) reqType.getField("queue").get(req)).peek();
        byte[] sent = (byte[]) packet.getClass().getMethod("toBytes").invoke(packet);
        assertArrayEquals(new byte[]{5, 0x5A, 5, 0, 0x02, 0x2D, 7, 2, 1}, sent);

        byte[] answer = {5, 0x5B, 4, 0, 0x02, 0x2D, 0, 3};
        reqType.getMethod("parseResp", int.class, byte[].class, int.class).invoke(req, 0x2D02, answer, 0x5B);
        assertTrue((Boolean) reqType.getField("isRespSuccess").get(req));
        assertEquals(3L, reqType.getMethod("getNumber", String.class).invoke(req, "stateType"));
        assertEquals(1, answered.get());
    }
}

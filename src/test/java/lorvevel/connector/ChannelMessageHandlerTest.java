package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.gson.JsonIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import messaging.TopicSyncQueue;
import org.junit.Test;
import tasks.ResultValue;

/**
 * ChannelMessageHandler as a Firebase topic continuation (id 11 subscribes, other ids unsubscribe) and as
 * gson's failing ObjectConstructor. Reached by name: it waits on not-built.txt for bluetooth.classic.Reader;
 * the test is skipped until it is built.
 */
public class ChannelMessageHandlerTest {
    private static Object handler(String name, int id) throws Exception {
        return Class.forName("lorvevel.connector.ChannelMessageHandler")
                .getConstructor(String.class, int.class).newInstance(name, id);
    }

    private static Object call(Object target, String method, Class<?> type, Object arg) throws Throwable {
        try {
            return type == null ? target.getClass().getMethod(method).invoke(target) : target.getClass().getMethod(method, type).invoke(target, arg);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void topicContinuationsQueueChangesThatASyncApplies() throws Throwable {
        boolean built;
        try {
            Class.forName("lorvevel.connector.ChannelMessageHandler");
            built = true;
        } catch (ClassNotFoundException e) {
            built = false;
        }
        assumeTrue(built);
        TopicSyncQueue queue = new TopicSyncQueue();
        ResultValue subscribed = (ResultValue) call(handler("news", 11), "then", Object.class, queue);
        assertTrue(subscribed.isSuccessful());
        call(handler("sport", 11), "then", Object.class, queue);
        call(handler("news", 12), "then", Object.class, queue);
        assertEquals(List.of("sport"), List.copyOf(queue.getSubscribedTopics()));
        try {
            call(handler("Unable to create instance of interface Foo", 4), "construct", null, null);
            assertFalse("construct must throw", true);
        } catch (JsonIOException e) {
            assertEquals("Unable to create instance of interface Foo", e.getMessage());
        }
    }
}

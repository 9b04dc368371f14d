package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonIOException;
import java.util.List;
import messaging.TopicSyncQueue;
import org.junit.Test;

/**
 * ChannelMessageHandler as a Firebase topic continuation (id 11 subscribes, other ids unsubscribe) and as
 * gson's failing ObjectConstructor.
 */
public class ChannelMessageHandlerTest {
    @Test
    public void topicContinuationsQueueChangesThatASyncApplies() {
        TopicSyncQueue queue = new TopicSyncQueue();
        assertTrue(new ChannelMessageHandler("news", 11).then(queue).isSuccessful());
        new ChannelMessageHandler("sport", 11).then(queue);
        new ChannelMessageHandler("news", 12).then(queue);
        assertEquals(List.of("sport"), List.copyOf(queue.getSubscribedTopics()));
        JsonIOException e = assertThrows(JsonIOException.class,
                () -> new ChannelMessageHandler("Unable to create instance of interface Foo", 4).construct());
        assertEquals("Unable to create instance of interface Foo", e.getMessage());
    }
}

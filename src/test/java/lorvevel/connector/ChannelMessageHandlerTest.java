/*
 * Exercises ChannelMessageHandler, built from a text and an integer, in three roles: a
 * continuation that records topic changes on a TopicSyncQueue, a constructor that throws, and a
 * failure listener whose output Robolectric's ShadowLog captures.
 */
package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonIOException;
import java.util.List;
import messaging.TopicSyncQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * ChannelMessageHandler as a Firebase topic continuation (id 11 subscribes, other ids unsubscribe) and as
 * gson's failing ObjectConstructor.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessageHandlerTest {
    @Test
    public void topicContinuationsQueueChangesThatASyncApplies() {
        TopicSyncQueue queue = new TopicSyncQueue();
        // then returns a task, asserted successful here; the queue is shared, so the changes of
        // the later handlers add up on it.
        assertTrue(new ChannelMessageHandler("news", 11).then(queue).isSuccessful());
        new ChannelMessageHandler("sport", 11).then(queue);
        new ChannelMessageHandler("news", 12).then(queue);
        // news is added by the first handler and taken out again by the id-12 one, leaving only
        // sport; List.copyOf makes the queue's collection comparable with List.of.
        assertEquals(List.of("sport"), List.copyOf(queue.getSubscribedTopics()));
        // construct throws a JsonIOException whose message is exactly the handler's text.
        JsonIOException e = assertThrows(JsonIOException.class,
                () -> new ChannelMessageHandler("Unable to create instance of interface Foo", 4).construct());
        assertEquals("Unable to create instance of interface Foo", e.getMessage());
    }

    /** As a failure listener (activity recognition updates), the failure is logged with the handler's text. */
    @Test
    public void failureIsLoggedWithItsText() {
        IllegalStateException failure = new IllegalStateException("no permission");
        new ChannelMessageHandler("Activity recognition updates failed", 3).onFailure(failure);
        // get(0) takes the first entry under that tag; assertSame checks that the logged throwable
        // is the very object handed to onFailure.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("GoogleActivityRecognition").get(0);
        assertEquals("Activity recognition updates failed", logged.msg);
        assertSame(failure, logged.throwable);
    }
}

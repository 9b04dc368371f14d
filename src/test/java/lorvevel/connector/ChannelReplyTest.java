/*
 * Checks how ChannelReply turns the list Dart sends back for a call into a Kotlin Result handed to
 * its callback; each callback records result.toString(), so the four outcomes are compared in call
 * order.
 */
package lorvevel.connector;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;

public class ChannelReplyTest {
    @Test
    public void dartRepliesToAUnitCallBecomeResults() {
        List<String> seen = new ArrayList<>();
        // The callback is a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE.
        ChannelReply reply = new ChannelReply(result -> {
            seen.add(result.toString());
            return Unit.INSTANCE;
        }, "dev.flutter.pigeon.x.Api.call", 0);
        reply.reply(Collections.emptyList());
        // A three-element reply is an error, and its second element becomes the exception message.
        reply.reply(Arrays.asList("bad", "oops", null));
        // A null reply yields a failure that names the channel.
        reply.reply(null);
        new ChannelReply(result -> {
            seen.add(result.toString());
            return Unit.INSTANCE;
        }, "dev.flutter.pigeon.mapbox_maps_flutter.GestureListener.onTap", 3).reply(Arrays.asList("e", "gesture failed", "d"));
        assertEquals(Arrays.asList("Success(kotlin.Unit)",
                "Failure(lorvevel.connector.PluginException: oops)",
                "Failure(lorvevel.connector.PluginException: Unable to establish connection on channel: 'dev.flutter.pigeon.x.Api.call'.)",
                "Failure(app.plugin.PlatformError: gesture failed)"), seen);
    }
}

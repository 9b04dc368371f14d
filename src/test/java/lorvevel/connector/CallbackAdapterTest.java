/*
 * Builds a CallbackAdapter of kind 1 around a MethodChannel.Result that collects whatever it
 * receives, invokes it with an exception, and compares the first answer to an exact byte array.
 * Every Result method adds to the same list. An error or notImplemented answer would therefore
 * appear as a string and fail the cast.
 */
package lorvevel.connector;

import static org.junit.Assert.assertArrayEquals;

import com.signify.hue.flutterreactiveble.PluginController;
import com.signify.hue.flutterreactiveble.ProtobufModel;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * CallbackAdapter kind 1: a failed connection-priority change of flutter_reactive_ble is answered as success
 * with the info message naming the device and carrying the failure.
 */
public class CallbackAdapterTest {
    @Test
    public void failedPriorityChangeAnswersWithFailureInfo() {
        List<Object> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object value) { answers.add(value); }
            @Override public void error(String code, String message, Object details) { answers.add(code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        };
        // The request names device AA with priority 1, and the exception message "busy" is the
        // failure the info has to carry.
        new CallbackAdapter(result, new PluginController(), new ProtobufModel.ChangeConnectionPriorityRequest("AA", 1), 1)
                .invoke(new IllegalStateException("busy"));
        // Compared byte for byte, so any change to field order or encoding in the info message
        // breaks this test.
        byte[] expected = {0x0A, 2, 'A', 'A', 0x12, 8, 0x08, 0, 0x12, 4, 'b', 'u', 's', 'y'};
        assertArrayEquals(expected, (byte[]) answers.get(0));
    }
}

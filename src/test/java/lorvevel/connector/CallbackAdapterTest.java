package lorvevel.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assume.assumeTrue;

import com.signify.hue.flutterreactiveble.PluginController;
import com.signify.hue.flutterreactiveble.ProtobufModel;
import io.flutter.plugin.common.MethodChannel;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

/**
 * CallbackAdapter kind 1: a failed connection-priority change of flutter_reactive_ble is answered as success
 * with the info message naming the device and carrying the failure. Reached by name: it waits on
 * not-built.txt for LorvevelConnectorPlugin; the test is skipped until it is built.
 */
public class CallbackAdapterTest {
    @Test
    @SuppressWarnings("unchecked")
    public void failedPriorityChangeAnswersWithFailureInfo() throws Exception {
        Class<?> type;
        try {
            type = Class.forName("lorvevel.connector.CallbackAdapter");
        } catch (ClassNotFoundException e) {
            type = null;
        }
        assumeTrue(type != null);
        List<Object> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object value) { answers.add(value); }
            @Override public void error(String code, String message, Object details) { answers.add(code); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        };
        Constructor<?> make = type.getDeclaredConstructor(Object.class, Object.class, Object.class, int.class);
        make.setAccessible(true);
        Function1<Object, Object> adapter = (Function1<Object, Object>) make.newInstance(result, new PluginController(),
                new ProtobufModel.ChangeConnectionPriorityRequest("AA", 1), 1);
        adapter.invoke(new IllegalStateException("busy"));
        byte[] expected = {0x0A, 2, 'A', 'A', 0x12, 8, 0x08, 0, 0x12, 4, 'b', 'u', 's', 'y'};
        assertArrayEquals(expected, (byte[]) answers.get(0));
    }
}

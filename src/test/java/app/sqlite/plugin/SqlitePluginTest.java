/*
 * Sends a method call on the sqlite3_flutter_libs channel through the messenger and checks that a
 * registered handler answered it with a success envelope.
 */
package app.sqlite.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import console.DartConsole;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlitePluginTest {
    @Test
    public void channelCallLoadsTheLibraryAndSucceeds() {
        DartConsole app = new DartConsole(System.out);
        AtomicReference<ByteBuffer> reply = new AtomicReference<>();
        // An arbitrary method name is used; the test expects a success reply regardless.
        app.messenger.dispatchFromDart("sqlite3_flutter_libs",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("doesnt_matter", null)), reply::set);
        // A success envelope (not the empty reply of a channel without handler) holding no value.
        assertNotNull(reply.get());
        // decodeEnvelope returns the success result, here null, and would throw on an error
        // envelope.
        assertNull(StandardMethodCodec.INSTANCE.decodeEnvelope(reply.get()));
    }
}

/*
 * Feeds pigeon message handlers a one-element argument list under Robolectric and collects each
 * reply. A kind 0 CallbackDispatcher over a HostApiHandler, whose Registrar wraps an
 * InstanceRegistry, both adds an instance and answers. A kind 0 SwitchCallbackDispatcher resolves
 * a string.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import webview.InstanceRegistry;

@RunWith(RobolectricTestRunner.class)
public class PigeonHostHandlersTest {
    @Test
    public void kindZeroAddsTheDartCreatedInstanceAndRepliesNullThenAnErrorForAUsedId() {
        InstanceRegistry instances = new InstanceRegistry();
        HostApiHandler api = new HostApiHandler(new HostApiHandler.Registrar(instances));
        List<Object> replies = new ArrayList<>();
        CallbackDispatcher handler = new CallbackDispatcher(api, 0);
        // The same id is sent twice. The first reply is a list holding null. The second is a
        // three-item error list of class name, toString and a cause-and-stack-trace text, because
        // the id is already registered.
        handler.onMessage(Collections.singletonList(4242L), replies::add);
        handler.onMessage(Collections.singletonList(4242L), replies::add);

        assertEquals(Collections.singletonList(null), replies.get(0));
        assertSame(api, ((HandlerCallback) instances.getInstance(4242L)).handler);
        List<?> error = (List<?>) replies.get(1);
        assertEquals("IllegalArgumentException", error.get(0));
        assertEquals("java.lang.IllegalArgumentException: Identifier has already been added: 4242", error.get(1));
        assertEquals(true, ((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"));
    }

    @Test
    public void stringIdIsAnsweredWithItsResolvedValue() {
        new console.DartConsole(System.out);
        List<Object> replies = new ArrayList<>();
        new SwitchCallbackDispatcher(0).onMessage(Collections.singletonList("icons/logo.png"), replies::add);

        // The resolved value is wrapped in a list, so replies holds a list inside a list.
        assertEquals(Collections.singletonList(Collections.singletonList("flutter_assets/icons/logo.png")), replies);
    }
}

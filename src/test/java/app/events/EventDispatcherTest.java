/*
 * Checks that EventDispatcher turns a WorkManager ConstraintController's verdict into a send on a
 * coroutine ProducerScope. A constrained value sends ConstraintsNotMet with the controller's
 * reason, and any other value sends ConstraintsMet.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.channels.ProducerScope;
import org.junit.Test;

public class EventDispatcherTest {
    @Test
    public void sendsNotMetWithTheReasonOrMet() {
        List<Object> sent = new ArrayList<>();
        // A dynamic proxy stands in for the scope and records the first argument of any call, so
        // sent lists what was sent in order.
        ProducerScope<?> scope = (ProducerScope<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProducerScope.class}, (proxy, method, args) -> {
                    sent.add(args[0]);
                    return true;
                });
        ConstraintController<Integer> batteryNotLow = new ConstraintController<Integer>() {
            @Override
            public int getReason() {
                return 6;
            }

            @Override
            public boolean isConstrained(Integer level) {
                return level < 15;
            }
        };
        EventDispatcher listener = new EventDispatcher(batteryNotLow, scope);
        // 10 is below 15, so it is constrained and gives reason 6; 80 is not.
        listener.dispatch(10);
        listener.dispatch(80);
        assertEquals(6, ((ConstraintsState.ConstraintsNotMet) sent.get(0)).reason);
        assertSame(ConstraintsState.ConstraintsMet.INSTANCE, sent.get(1));
    }
}

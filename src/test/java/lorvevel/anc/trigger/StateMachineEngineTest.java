/*
 * Holds two unrelated checks. The first builds a Packet and reads back its fixed byte layout. The
 * second sets up a StateMachine by hand: it adds a root with children a and b, writes a two-entry
 * starting stack straight into the engine's fields, posts the init message, and runs the main
 * looper. It then checks the enter and exit order, a deferred message replayed in the new state,
 * and an unhandled message passing to the parent. Events go to a static list that the test clears
 * first.
 */
package lorvevel.anc.trigger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import com.android.internal.util.State;

import app.packet.Packet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import records.LogRecords;
import util.ByteUtil;

@RunWith(RobolectricTestRunner.class)
public class StateMachineEngineTest {

    @Test
    public void packetBuiltToBytesReadsBack() {
        // id 0x1234 with 3 data bytes: the relay wrapper puts the id before the data.
        byte[] raw = new Packet(0x1234, 0, new byte[]{7, 8, 9}).toBytes();
        // Bytes are read through & 0xFF and toUInt16 because Java bytes are signed.
        assertEquals(0x5A, raw[1] & 0xFF);
        assertEquals(7, ByteUtil.toUInt16(raw[3], raw[2]));       // id (2) + payload (5)
        assertEquals(2561, ByteUtil.toUInt16(raw[5], raw[4]));    // as FotaPacketHandler reads it
        assertArrayEquals(new byte[]{0x34, 0x12, 7, 8, 9}, java.util.Arrays.copyOfRange(raw, 6, raw.length));
    }

    /**
     * Static so that every S instance can add to it; it is cleared at the start of the test so
     * repeated runs do not accumulate.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Test state that logs enter, exit and each message it receives. For message 1 with a next
     * state set, it defers a copy and transitions; otherwise it returns handles, and false passes
     * the message to the parent state.
     */
    static class S extends State {
        final String n;
        final StateMachine sm;
        State next;
        boolean handles = true;

        S(String n, StateMachine sm) { this.n = n; this.sm = sm; }
        @Override public void enter() { events.add("enter " + n); }
        @Override public void exit() { events.add("exit " + n); }
        @Override public String getName() { return n; }
        @Override public boolean processMessage(Message m) {
            events.add(n + " got " + m.what);
            if (m.what == 1 && next != null) {
                // The copy keeps m's contents but changes what to 2, so the replay shows up in the
                // events as a separate message.
                Message copy = sm.obtainMessage();
                copy.copyFrom(m);
                copy.what = 2;
                sm.deferredMessages.add(copy);     // deferred, replayed after the transition
                sm.transitionTo(next);
                return true;
            }
            return handles;
        }
    }

    @Test
    public void transitionExitsChildEntersSiblingAndReplaysDeferred() {
        events.clear();
        StateMachine sm = new StateMachine(Looper.getMainLooper());
        sm.logRecords = new LogRecords(20);
        S root = new S("root", sm);
        S a = new S("a", sm);
        S b = new S("b", sm);
        a.next = b;
        b.handles = false;                        // b leaves messages to root
        sm.addState(root);
        sm.addState(a, root);
        sm.addState(b, root);
        // Both stacks are sized for a depth of two. tempStateStack lists a before root, yet the
        // expected events enter root first.
        sm.stateStack = new StateInfo[2];
        sm.tempStateStack = new StateInfo[2];
        sm.tempStateStack[0] = sm.stateInfoMap.get(a);
        sm.tempStateStack[1] = sm.stateInfoMap.get(root);
        sm.tempStateStackCount = 2;
        sm.moveTempStateStack();
        // The init message, with what -2 and StateMachine.initToken as obj, goes to the front of
        // the queue so it runs before message 1.
        sm.sendMessageAtFrontOfQueue(sm.obtainMessage(-2, StateMachine.initToken));
        sm.sendMessage(sm.obtainMessage(1));
        // Runs every queued message, including the deferred one posted after the transition.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("enter root", "enter a", "a got 1", "exit a", "enter b",
                "b got 2", "root got 2"), events);
        assertEquals("b", sm.stateStack[sm.stateStackTopIndex].state.getName());
        // The second of the two records names root, the state that finally handled the replayed
        // message 2.
        assertEquals(2, sm.logRecords.count);
        assertEquals("root", sm.logRecords.records.get(1).state.getName());
    }
}

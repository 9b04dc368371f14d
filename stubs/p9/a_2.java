// Stand-in for RxJava's MpscLinkedQueue.LinkedQueueNode (obfuscated p9.a_2): a node linking to the
// next node, with its value in a.
package p9;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 extends AtomicReference<a_2> {
    public Object a;
}

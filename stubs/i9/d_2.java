// Stand-in for an RxJava holder of the upstream Disposable (an AtomicReference<Disposable>, obfuscated i9.d_2).
package i9;

import java.util.concurrent.atomic.AtomicReference;

public class d_2 extends AtomicReference<c9.c_2> {
}

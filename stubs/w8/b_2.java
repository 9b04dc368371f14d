// Stand-in for share_plus's ShareSuccessManager (obfuscated w8.b_2): a is the pending method result, b is
// true while no result is pending.
package w8;

import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public final class b_2 {
    public MethodChannel.Result a;
    public final AtomicBoolean b = new AtomicBoolean(true);
}

// Stand-in for media3's DefaultAudioSink (obfuscated as B0.Q_2), only its shared audio track release
// thread: the lock (m0), the executor the releases run on (n0, null once shut down) and the number of
// releases still pending (o0).
package B0;

import java.util.concurrent.ExecutorService;

public final class Q_2 {
    public static final Object m0 = new Object();
    public static ExecutorService n0;
    public static int o0;

    private Q_2() {
    }
}

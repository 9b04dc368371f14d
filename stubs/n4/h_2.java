// Stand-in for Play services' cloud messaging executors (obfuscated as n4.h_2).
package n4;

import java.util.concurrent.Executor;

public final class h_2 {
    /** the direct executor */
    public static final Executor c = Runnable::run;

    private h_2() {
    }
}

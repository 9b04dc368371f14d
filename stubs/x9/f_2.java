// Stand-in for RxJava's computation scheduler holder (obfuscated as x9.f_2).
package x9;

import java.util.concurrent.Executor;

public final class f_2 {
    /** the scheduler, run on the calling thread */
    public static final Executor b = Runnable::run;

    private f_2() {
    }
}

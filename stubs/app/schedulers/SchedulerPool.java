// Stand-in for RxJava's Schedulers (named app.schedulers.SchedulerPool by the code): DEFAULT is the
// computation scheduler, an executor of one thread per processor.
package app.schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchedulerPool {
    public static final ExecutorService DEFAULT = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    private SchedulerPool() {
    }
}

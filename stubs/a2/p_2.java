// Stand-in for WorkManager's WorkManagerImpl (obfuscated a2.p_2; androidx.work is an AAR, not on the class
// path): the app's one instance, its task executor d, and the ids of enqueued work by tag.
package a2;

import android.content.Context;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class p_2 {
    private static p_2 instance;

    /** getWorkTaskExecutor(): A(runnable) = executeOnTaskThread */
    public final TaskExecutor d = new TaskExecutor();
    /** enqueued work ids by tag */
    public final Map<String, Set<String>> workByTag = new ConcurrentHashMap<>();

    /** getInstance(context) */
    public static synchronized p_2 c(Context context) {
        if (instance == null) {
            instance = new p_2();
        }
        return instance;
    }

    public static final class TaskExecutor {
        private final ExecutorService thread = Executors.newSingleThreadExecutor();

        public void A(Runnable runnable) {
            thread.execute(runnable);
        }
    }
}

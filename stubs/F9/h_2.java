// Stand-in for Play services' Tasks helpers (obfuscated as F9.h_2): await and forException; the obfuscator
// also put background_downloader's getTaskMap(prefs) here.
package F9;

import O4.k_2;
import android.content.SharedPreferences;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class h_2 {
    private h_2() {
    }

    /** await(task): waits for the task, then returns its result or throws its failure. */
    public static Object b(k_2 task) throws ExecutionException, InterruptedException {
        while (!task.isComplete()) {
            Thread.sleep(10);
        }
        if (task.getException() != null) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    /** forException(e): a task that has already failed with e. */
    public static k_2 o(Exception e) {
        return new Failed(e);
    }

    /** getTaskMap(prefs): the tasks kept in the plugin's preferences, by task id (empty when none). */
    public static Map<String, Q3.n1_2> t(SharedPreferences prefs) {
        String json = prefs.getString("com.bbflight.background_downloader.taskMap.v2", "{}");
        return new LinkedHashMap<>(kotlinx.serialization.json.Json.Default.decodeFromString(
                kotlinx.serialization.builtins.BuiltinSerializersKt.MapSerializer(
                        kotlinx.serialization.builtins.BuiltinSerializersKt.serializer(kotlin.jvm.internal.StringCompanionObject.INSTANCE),
                        Q3.n1_2.Companion.serializer()),
                json));
    }

    private static final class Failed extends k_2 {
        private final Exception exception;

        Failed(Exception exception) {
            this.exception = exception;
        }

        @Override public boolean isComplete() { return true; }
        @Override public Object getResult() { throw new IllegalStateException(exception); }
        @Override public Exception getException() { return exception; }
        // A failed task has no result for a continuation to map; the failure carries over.
        @Override public k_2 continueWith(Executor executor, Object continuation) { return this; }
        @Override public k_2 continueWithTask(Executor executor, Object continuation) { return this; }
    }
}

// Stand-in for WorkManager's CancelWorkRunnable (obfuscated j2.d_2): a is the cancel operation, done once run.
package j2;

import java.util.concurrent.CompletableFuture;

public abstract class d_2 implements Runnable {
    public final CompletableFuture<Object> a = new CompletableFuture<>();

    protected abstract void cancel();

    @Override
    public void run() {
        try {
            cancel();
            a.complete(null);
        } catch (RuntimeException e) {
            a.completeExceptionally(e);
        }
    }
}

// Stand-in for Play services measurement's client (obfuscated zzdf in the measurement SDK): c(action) queues an
// action that changes the client's state on the client's own worker thread, in order.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class zzdf {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    public volatile String userId;

    public void c(Runnable action) {
        worker.execute(action);
    }
}

// Stands for androidx.work.impl.workers.ConstraintTrackingWorker (an AAR no Maven Central jar serves):
// the lock (f), whether its constraints became unmet (g) and the future of its result (h).
package androidx.work.impl.workers;

import futures.SettableResult;

public class ConstraintTrackingWorker {
    public final Object f = new Object();
    public volatile boolean g;
    public final SettableResult h = new SettableResult();
}

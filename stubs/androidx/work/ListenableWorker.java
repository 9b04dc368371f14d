// Stands for androidx.work.ListenableWorker (an AAR no Maven Central jar serves): a unit of background
// work that starts and hands back its result to come.
package androidx.work;

import pending.PendingResult;

public abstract class ListenableWorker {
    public abstract PendingResult startWork();
}

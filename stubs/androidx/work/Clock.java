// Stand-in for WorkManager's androidx.work.Clock: the time source of its schedulers.
package androidx.work;

public interface Clock {
    long currentTimeMillis();
}

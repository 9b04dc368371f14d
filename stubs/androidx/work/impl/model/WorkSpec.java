// Stand-in for WorkManager's androidx.work.impl.model.WorkSpec: a piece of work's id and generation
// (the generation counts the updates of the work).
package androidx.work.impl.model;

public final class WorkSpec {
    public final String id;
    public final int generation;

    public WorkSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}

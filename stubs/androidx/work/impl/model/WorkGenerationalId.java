// Stand-in for WorkManager's androidx.work.impl.model.WorkGenerationalId: a work spec id with its
// generation; two ids are equal when both parts are.
package androidx.work.impl.model;

import java.util.Objects;

public final class WorkGenerationalId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    public String getWorkSpecId() {
        return workSpecId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WorkGenerationalId && ((WorkGenerationalId) other).generation == generation
                && Objects.equals(((WorkGenerationalId) other).workSpecId, workSpecId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(workSpecId, generation);
    }
}

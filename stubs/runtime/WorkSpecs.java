// Stands for WorkManager's WorkSpecKt (an AAR no Maven Central jar serves): the generational id of a
// work spec, its id with its generation.
package runtime;

import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

public final class WorkSpecs {
    private WorkSpecs() {
    }

    public static WorkGenerationalId generationalIdOf(WorkSpec spec) {
        return new WorkGenerationalId(spec.id, spec.generation);
    }
}

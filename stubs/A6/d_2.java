// Stand-in for Firebase Remote Config's RolloutsState (obfuscated A6.d_2): the set of rollout assignments.
package A6;

import java.util.Collections;
import java.util.Set;

public final class d_2 {
    public final Set<?> a;

    public d_2(Set<?> assignments) {
        this.a = Collections.unmodifiableSet(assignments);
    }
}

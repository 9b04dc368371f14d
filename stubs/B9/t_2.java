// Stand-in for Kotlin's EmptyList (obfuscated as B9.t_2).
package B9;

import java.util.Collections;
import java.util.List;

public final class t_2 {
    /** INSTANCE */
    public static final List<Object> a = Collections.emptyList();

    private t_2() {
    }
}

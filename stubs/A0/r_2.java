// Stand-in for Guava's ImmutableMap.Builder (obfuscated as A0.r_2).
package A0;

import java.util.LinkedHashMap;
import o5.Z_2;

public final class r_2 {
    private final LinkedHashMap<Object, Object> entries;

    public r_2(int expectedSize, int unused) {
        entries = new LinkedHashMap<>(expectedSize);
    }

    /** put(key, value); a repeated key is an error as in Guava. */
    public r_2 l(Object key, Object value) {
        if (entries.containsKey(key)) {
            throw new IllegalArgumentException("Multiple entries with same key: " + key);
        }
        entries.put(key, value);
        return this;
    }

    /** buildOrThrow() */
    public Z_2 a() {
        return new Z_2(entries);
    }
}

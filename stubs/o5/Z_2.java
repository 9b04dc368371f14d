// Stand-in for Guava's RegularImmutableMap (obfuscated as o5.Z_2): an unmodifiable insertion-ordered map.
package o5;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Z_2 extends AbstractMap<Object, Object> {
    /** EMPTY */
    public static final Z_2 g = new Z_2(new LinkedHashMap<>());

    private final Map<Object, Object> map;

    /**
     * Null keys and values are kept as given in this stub, unlike Guava, whose immutable maps
     * reject them with NullPointerException.
     */
    public Z_2(LinkedHashMap<Object, Object> entries) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return map.entrySet();
    }
}

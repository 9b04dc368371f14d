// Stand-in for Guava's ImmutableList (obfuscated as o5.E_2), backed by an array.
package o5;

import java.util.AbstractList;

public class E_2 extends AbstractList<Object> {
    /** the shared empty element array */
    public static final Object[] b = new Object[0];

    final Object[] elements;

    E_2(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        return elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}

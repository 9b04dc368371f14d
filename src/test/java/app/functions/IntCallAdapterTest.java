/*
 * Checks that IntCallAdapter.apply makes an array whose element type depends on the kind and whose
 * length is the argument.
 */
package app.functions;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.apache.commons.io.monitor.FileEntry;
import org.junit.Test;

public class IntCallAdapterTest {
    @Test
    public void eachKindMakesAnArrayOfTheAskedSize() {
        // Kinds 0 to 2 give String arrays, 3 gives Comparator and 9 gives FileEntry; size 0 gives
        // an empty array.
        List<Object> made = Arrays.asList(new IntCallAdapter(0).apply(2), new IntCallAdapter(1).apply(0),
                new IntCallAdapter(2).apply(3), new IntCallAdapter(3).apply(1), new IntCallAdapter(9).apply(4));
        assertEquals(Arrays.asList(String[].class, String[].class, String[].class, Comparator[].class, FileEntry[].class),
                made.stream().map(Object::getClass).toList());
        assertEquals(Arrays.asList(2, 0, 3, 1, 4), made.stream().map(a -> ((Object[]) a).length).toList());
    }
}

// Stand-in for media3's Util, obfuscated as v0.r_2.
package v0;

import android.os.Build;

import java.util.Arrays;

public final class r_2 {
    /** SDK_INT */
    public static final int cachedValue = Build.VERSION.SDK_INT;

    private r_2() {
    }

    /**
     * binarySearchFloor(array, value, inclusive, stayInBounds = true): the index of the largest
     * element below value (or equal to it when inclusive), and 0 when there is none.
     */
    public static int f(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        return Math.max(0, index);
    }

    /** constrainValue(value, min, max) */
    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /** msToUs: milliseconds to microseconds, leaving TIME_UNSET and TIME_END_OF_SOURCE as they are. */
    public static long J(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }

    /** contains(items, item): whether an element of the array equals the item. */
    public static boolean l(Object[] items, Object item) {
        for (Object element : items) {
            if (java.util.Objects.equals(element, item)) {
                return true;
            }
        }
        return false;
    }
}

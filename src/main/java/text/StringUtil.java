package text;

/**
 * String joining helpers for log lines.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** prefix followed by value; a null value reads "null". */
    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    /** prefix, first, separator, second: ("role: ", 0, 80, "; level: ") gives "role: 0; level: 80". */
    public static String joinValues(String prefix, int first, int second, String separator) {
        return prefix + first + separator + second;
    }
}

package logging;

/**
 * String and hash helpers shared by many classes.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /** Appends value and suffix to builder and returns the text. */
    public static String appendAndClose(String value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** One hashCode step: (hash + value's hash) times multiplier. */
    public static int combine(int hash, String value, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }
}

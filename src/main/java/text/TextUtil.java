package text;

/**
 * Builds numbered labels for dumps.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** (3, " rec[", "]: ") gives a builder holding " rec[3]: ". */
    public static StringBuilder indexLabel(int index, String open, String close) {
        return new StringBuilder(open).append(index).append(close);
    }
}

package errors;

/** The start-up hook that MainActivity.onCreate sets. */
public final class FotaErrorFormatter {
    public static Object instance;
}

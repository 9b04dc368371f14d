package errorformat;

import constant.FotaError;

/** The text listeners and logs get for a FOTA error. */
public final class FotaErrorFormatter {
    private FotaErrorFormatter() {
    }

    public static String describe(FotaError error) {
        return error.name() + ": " + error.text;
    }
}

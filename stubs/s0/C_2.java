// Stand-in for media3's MimeTypes (obfuscated s0.C_2): only normalizeMimeType.
package s0;

import java.util.Locale;

public final class C_2 {
    private C_2() {
    }

    /** normalizeMimeType: lower case, with the legacy audio aliases mapped to their standard names. */
    public static String l(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lower = mimeType.toLowerCase(Locale.ROOT);
        switch (lower) {
            case "audio/x-flac":
                return "audio/flac";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-wav":
                return "audio/wav";
            default:
                return lower;
        }
    }
}

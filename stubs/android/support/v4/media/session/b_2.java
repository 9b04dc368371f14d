// Stand-in for a merged support-library helper (obfuscated as android.support.v4.media.session.b_2):
// Util.areEqual.
package android.support.v4.media.session;

import java.util.Objects;

public final class b_2 {
    private b_2() {
    }

    public static boolean j(Object a, Object b) {
        return Objects.equals(a, b);
    }
}

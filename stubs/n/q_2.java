// Stand-in for AppCompat's AppCompatDrawableManager colour filter helpers (obfuscated as n.q_2).
package n;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public final class q_2 {
    /** DEFAULT_MODE */
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    private q_2() {
    }

    /** getPorterDuffColorFilter(color, mode) */
    public static PorterDuffColorFilter c(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}

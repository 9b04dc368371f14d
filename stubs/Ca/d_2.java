// Stand-in for a merged helper class (obfuscated as Ca.d_2): a null check and ContextCompat.getColorStateList.
package Ca;

import android.content.Context;
import android.content.res.ColorStateList;
import java.util.Objects;

public final class d_2 {
    private d_2() {
    }

    /** checkNotNull(value) */
    public static void h(Object value) {
        Objects.requireNonNull(value, "Cannot return null from a non-@Nullable @Provides method");
    }

    /** getColorStateList(context, resId) */
    public static ColorStateList t(Context context, int resId) {
        return context.getColorStateList(resId);
    }
}

// Stand-in for AppCompat's ThemeUtils (obfuscated as n.J0_2): state sets and theme colour lookups.
package n;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

public final class J0_2 {
    /** DISABLED_STATE_SET */
    public static final int[] b = {-android.R.attr.state_enabled};
    /** FOCUSED_STATE_SET */
    public static final int[] c = {android.R.attr.state_focused};
    /** PRESSED_STATE_SET */
    public static final int[] d = {android.R.attr.state_pressed};
    /** CHECKED_STATE_SET */
    public static final int[] e = {android.R.attr.state_checked};
    /** EMPTY_STATE_SET */
    public static final int[] f = new int[0];

    private J0_2() {
    }

    /** getThemeAttrColor */
    public static int c(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** getThemeAttrColorStateList */
    public static ColorStateList d(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /** getDisabledThemeAttrColor: the list's disabled colour, else the colour at the theme's disabledAlpha. */
    public static int b(Context context, int attr) {
        ColorStateList list = d(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(b, list.getDefaultColor());
        }
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
        float alpha;
        try {
            alpha = a.getFloat(0, 1f);
        } finally {
            a.recycle();
        }
        int color = c(context, attr);
        return (Math.round((color >>> 24) * alpha) << 24) | (color & 0xFFFFFF);
    }
}
